/*
 * Checks the SMS verification code the user typed, then signs in or creates the Parse account for
 * the phone number saved earlier under Constants.keyPhoneNumber. On Continue both fields must be
 * non-empty; the server's code for that number is fetched and compared with the input. On a match
 * the username and password are the Base64 of the phone number and of the code. If
 * UserManager.tempUser is set it is cleared and the user only logs in; otherwise the user is
 * created first with the typed name, then logged in. A successful login opens MainActivity; each
 * failure hides the progress dialog and shows a toast.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.dratavan.telrivia.R;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * After receive message SMS from user
 * 
 * 
 */
public class VerifySMSActivity extends Activity implements View.OnClickListener {
	EditText ed_codeNumb;

	EditText ed_userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verification);
		initView();

		setOnClick(); // set event click
	}

	void initView() {
		ed_codeNumb = (EditText) findViewById(R.id.ed_code_number);
		ed_userName = (EditText) findViewById(R.id.ed_full_name);

	}

	private void setOnClick() {
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	/**
	 * Returns false and shows a toast when either field is empty; whitespace-only input counts as
	 * filled, since the text is not trimmed.
	 */
	private boolean validateInformation() {
		boolean isValid = false;
		if (ed_codeNumb.getText().toString().equals("")
				|| ed_userName.getText().toString().equals("")) {
			Utility.showToast(getApplicationContext(),
					"Please input verification code and your name",
					5);
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void doSignUpNewAccount() {
		if (validateInformation()) {
			// hide keyboard
			Utility.showKeyboard(ed_codeNumb, false);
			Utility.showKeyboard(ed_userName, false);
			// show dialog
			Utility.showDialog(VerifySMSActivity.this, "Creating...", false);
			// get phone number from user input at the enter phone number
			final String phoneNumb = AppCommon
					.getString(Constants.keyPhoneNumber);
			// check to verify he/she is true or not
			ServiceManager.getVerificationCode(phoneNumb, new ParseHandler() {

				@Override
				public void done(Object object, ParseException e) {
					super.done(object, e);

					// equals is true only when the result is a String equal to the typed code, so
					// a null or non-String result takes the invalid-code branch.
					if (!ed_codeNumb.getText().toString()
							.equals(object)) // get
												// verification
												// code
												// from
												// user
												// input
					{
						Utility.hideDialog();
						Utility.showToast(getApplicationContext(),
								"Verification code is invalid",
								5);

					}
					// if enter correct verification code and user name that to
					// create
					// a new account in Parse
					else {
						// Register user name and password
						final String userName = Base64.encodeToString(
								phoneNumb.getBytes(), Base64.DEFAULT);
						// Base64.DEFAULT adds a trailing line break, so both credentials end in a
						// newline; for example phone "555" becomes "NTU1" plus a newline, and
						// logins must use the same encoding.
						final String password = Base64.encodeToString(
								ed_codeNumb.getText().toString().getBytes(),
								Base64.DEFAULT);
						// When tempUser is set no account is created: it is reset to null and the
						// derived credentials go straight to login.
						if (UserManager.tempUser != null) {
							UserManager.tempUser = null;

							login(userName, password);

						} else {

							// Passes the derived credentials, null as the third argument, then the
							// raw phone number, the typed name and the typed code; login runs only
							// after creation succeeds.
							ServiceManager.createUser(userName, password, // set
																			// userName
																			// and
																			// password
									null, phoneNumb, ed_userName.getText()
											.toString(), ed_codeNumb.getText()
											.toString(), new ParseHandler() {

										@Override
										public void done(Object object,
												ParseException e) {
											if (e == null) {
												login(userName, password);
											} else {
												Utility.hideDialog();

												Utility.showToast(
														getApplicationContext(),
														e.getMessage(),
														5);
											}
										}
									});
						}

					}

				}
			});

		}
	}

	private void login(String userName, String password) {
		// On success the screen closes and MainActivity opens; the dialog is hidden in both
		// branches after the result is handled.
		PFUser.logInInBackground(userName, password, new LogInCallback() {

			@Override
			public void done(ParseUser arg0, ParseException arg1) {
				if (arg1 == null) {
					finish();
					startActivity(new Intent(VerifySMSActivity.this,
							MainActivity.class)); // switch
													// to
													// Main
													// View
				} else {
					Utility.showToast(getApplicationContext(),
							arg1.getMessage(), 5);
				}
				Utility.hideDialog();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			doSignUpNewAccount();
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, so the fade set here replaces its default
		// exit animation.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
