/*
 * Builds its screen in code: a prompt, a numeric password field and an OK button whose clicks go
 * to onClick. The askingCurrent flag carries the step from one click to the next, so one activity
 * runs both the check of the stored passcode and the entry of the new one.
 */
package com.pritelor.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ToastUtils;

/**
 * Sets or changes the passcode. Extra "passcode_type" 3 asks for a new passcode; 2 first asks for
 * the stored one and refuses a wrong one, then asks for the new one. The new passcode is stored
 * under Constants.keyPasscode and the activity finishes.
 */
public class PassCodeActivity extends Activity implements View.OnClickListener {

    private static final int TYPE_CHANGE = 2;
    private static final int TYPE_NEW = 3;

    TextView tv_prompt;
    EditText ed_passcode;

    // True while the stored passcode is being asked for.
    boolean askingCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, truncated: density 1.5 gives 24px, and 2.0 gives 32px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        tv_prompt = new TextView(this);
        layout.addView(tv_prompt);

        ed_passcode = new EditText(this);
        // Digits only, with the typed text masked.
        ed_passcode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(ed_passcode);

        Button btn_ok = new Button(this);
        btn_ok.setText("OK");
        btn_ok.setOnClickListener(this);
        layout.addView(btn_ok);

        setContentView(layout);

        // A missing extra, or any value but 2, starts at the new-passcode step.
        askingCurrent = getIntent().getIntExtra("passcode_type", TYPE_NEW) == TYPE_CHANGE;
        tv_prompt.setText(askingCurrent ? "Enter your current passcode" : "Enter a new passcode");
    }

    @Override
    public void onClick(View v) {
        String code = ed_passcode.getText().toString();
        // An empty entry leaves both the step and the field as they are.
        if (code.equals("")) {
            ToastUtils.showToastLong(this, "Please enter a passcode");
            return;
        }

        if (askingCurrent) {
            // A wrong entry keeps the step, so the next click checks against the stored passcode
            // again.
            if (code.equals(AppCommon.getString(Constants.keyPasscode))) {
                askingCurrent = false;
                tv_prompt.setText("Enter a new passcode");
            } else {
                ToastUtils.showToastLong(this, "Wrong passcode");
            }
            // Cleared after a match and after a miss, so each entry starts from an empty field.
            ed_passcode.setText("");
        } else {
            // Only this step stores anything; the typed text is saved as it is.
            AppCommon.storeString(code, Constants.keyPasscode);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
