/*
 * Keeps a user name starting with @ and free of spaces or further @ signs.
 */
package com.pritelor.helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

public class UserNameFilter implements InputFilter {

	EditText mUserNameEditText;

	public UserNameFilter(EditText editText) {
		mUserNameEditText = editText;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		// Joins the pre-edit text with the inserted text, ignoring positions: typing a into an
		// empty field becomes @a, and deleting a lone @ gives @ again.
		String name = mUserNameEditText.getText().toString() + source.toString();
		Log.e("filter", name);
		if (name.length() == 1) {
			return name.startsWith("@") ? "@" : "@" + name;
		} else if (source.toString().contains(" ") || source.toString().contains("@"))
			return "";
		return null;
	}
}
