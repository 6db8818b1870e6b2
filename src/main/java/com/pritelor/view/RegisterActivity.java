/*
 * Registers an email account. It validates the four fields, makes the username start with "@", and
 * asks ServiceManager.checkUser whether the username or email is already taken. If neither is, it
 * creates the user, logs in with the same credentials and opens MainActivity. Every failure hides
 * the progress dialog and shows a long toast. The username field is given an "@" when focused
 * empty and filtered by UserNameFilter.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dratavan.telrivia.R;
import com.pritelor.helper.UserNameFilter;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.Utility;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * RegisterActivity registers an account.
 */

public class RegisterActivity extends Activity implements View.OnClickListener {


    EditText mEdittextEmail;
    EditText mEdittextPassword;
    EditText mEdittextUserName;
    EditText mEdittextConfirmPW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mEdittextEmail = (EditText) findViewById(R.id.edEmail);
        mEdittextPassword = (EditText) findViewById(R.id.edPassword);
        mEdittextUserName = (EditText) findViewById(R.id.edUserName);
        mEdittextConfirmPW = (EditText) findViewById(R.id.edConfirmPassword);
        setOnClick();

        getWindow().getDecorView().clearFocus();

        mEdittextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = mEdittextUserName.getText().toString();
                // Inserts "@" only when the field is empty, so existing text is never overwritten
                // on refocus.
                if (hasFocus && (text==null || text.length()==0)) {
                    mEdittextUserName.setText("@");
                }
            }
        });

        // Replaces the input type with only the no-suggestions flag.
        mEdittextUserName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        UserNameFilter filter = new UserNameFilter(mEdittextUserName);
        // The filter array replaces any filters set in the layout.
        mEdittextUserName.setFilters(new InputFilter[]{filter});
    }

    private void setOnClick() {
        findViewById(R.id.buttonRegister).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void startMainActivity() {
        finish();
        Utility.hideDialog();
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
    }

    private boolean validateInfo() {
        boolean isValid = false;

        String password = mEdittextPassword.getText().toString();
        String confirmPW = mEdittextConfirmPW.getText().toString();
        String email = mEdittextEmail.getText().toString();
        String userName = mEdittextUserName.getText().toString();

        // A username of length 1 is treated as empty, because the field holds just the
        // auto-inserted "@". The checks run in order, and only the first failure is shown.
        if (password.isEmpty() || confirmPW.isEmpty() || email.isEmpty() || userName.length() == 1) {
            ToastUtils.showToastLong(this, "Make sure you fill out all of the information");
        } else if (!AppCommon.isValidUserName(userName)) {
            ToastUtils.showToastLong(this, "Username is not valid, must start with '@' and not contains white space");
        } else if (!AppCommon.isValidEmail(email)) {
            ToastUtils.showToastLong(this, "Email is not valid");
        } else if (!password.equals(confirmPW)) {
            ToastUtils.showToastLong(this, "Confirm password does not match");
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void createUser() {
        if (validateInfo()) {
            final String password = mEdittextPassword.getText().toString();
            final String email = mEdittextEmail.getText().toString();

            String tempUserName = mEdittextUserName.getText().toString();

            // Ensures the prefix, e.g. "bob" becomes "@bob".
            if (!tempUserName.startsWith("@")) {
                tempUserName = "@" + tempUserName;
            }

            final String userName = tempUserName;
            // The display name starts out equal to the username.
            final String fullName = userName;

            Utility.showDialog(RegisterActivity.this, "Creating...", false);

            ServiceManager.checkUser(userName, email, new ParseHandler() {
                @Override
                public void done(Object arg, ParseException ex) {
                    super.done(arg, ex);
                    // A non-null result means an existing account matches the username or email,
                    // so creation stops.
                    if (arg != null) {
                        Utility.hideDialog();
                        ToastUtils.showToastLong(RegisterActivity.this, "Username or email already in use");
                    } else {
                        if (ex != null) {
                            Utility.hideDialog();
                            ToastUtils.showToastLong(RegisterActivity.this, ex.getMessage());
                        } else {
                            // Nulls are passed for the values this screen does not collect.
                            ServiceManager.createUser(userName, password, email, null, fullName, null, new ParseHandler() {
                                @Override
                                public void done(Object arg, ParseException ex) {
                                    if (ex == null) {

                                        // Logs in right after creation, so a session exists before
                                        // MainActivity opens.
                                        PFUser.logInInBackground(userName, password, new LogInCallback() {
                                            @Override
                                            public void done(ParseUser arg0, ParseException arg1) {
                                                Utility.hideDialog();
                                                if (arg0 != null) {
                                                    ToastUtils.showToastLong(RegisterActivity.this, "Your account has been created");
                                                    startMainActivity();
                                                } else {
                                                    String message = arg1.getMessage();
                                                    ToastUtils.showToastLong(RegisterActivity.this, message);
                                                }
                                            }
                                        });
                                    } else {
                                        Utility.hideDialog();
                                        String message = ex.getMessage();
                                        // A server message containing "already taken" is replaced
                                        // with a shorter username message; other messages are
                                        // shown as they are.
                                        if (message != null && message.contains("already taken")) {
                                            message = "Username already in use";
                                        }
                                        ToastUtils.showToastLong(RegisterActivity.this, message);
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
    }

    /**
     * Only delegates to the superclass; this screen starts nothing for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.buttonRegister:
                createUser();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
