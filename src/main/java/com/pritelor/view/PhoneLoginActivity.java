/*
 * Signs a user in by phone number. The country comes from the device's mobile country code or from
 * CountriesActivity. Continue asks the user to confirm the full number, then asks ServiceManager
 * for a verification code already stored for it. A stored code whose user is a registered device
 * logs straight in and opens MainActivity. Any other stored code is resent by SMS, and a missing
 * code is replaced by a new random one that is inserted first. Both SMS paths save the code and
 * number in AppCommon and open VerifySMSActivity once the SMS is sent.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.dratavan.telrivia.R;
import com.pritelor.model.CountryCode;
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
 * PhoneLoginActivity use for login with phone number. it can help user to verify phone number then login to application.
 */

public class PhoneLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Shows a display string such as "Name (+44)", not bare digits, so the dialing code is always
     * read from selectedCountry.
     */
    EditText ed_ctCode;
    EditText ed_phoneNumb;

    /**
     * Source of the dialing code used to build the number; set at startup (possibly null) and
     * replaced by each picker result.
     */
    CountryCode selectedCountry;
    /**
     * Matched in onActivityResult to recognise the country picker's reply.
     */
    int countryRequestCode = 991;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ed_ctCode = (EditText) findViewById(R.id.ed_countrycode);
        // The country is stored even when null, but the field is only filled when a country was
        // found.
        CountryCode ctCode = Utility.getMobileCountryCode(getApplicationContext());
        selectedCountry = ctCode;
        if (ctCode != null)
            ed_ctCode.setText(ctCode.name + " (+" + ctCode.dialingCode + ")");

        // Tapping the country field opens the picker instead of allowing typed input.
        ed_ctCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountriesPage();
            }
        });

        ed_phoneNumb = (EditText) findViewById(R.id.ed_phone_number);

        setOnClick();
    }

    private void setOnClick() {
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void startMainActivity() {
        // Finishing first keeps this screen off the back stack, and hiding the progress dialog
        // here covers the successful login path.
        finish();
        Utility.hideDialog();
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
    }

    /**
     * Checks only that both fields have text; an empty phone field makes Continue do nothing, with
     * no message.
     */
    private boolean validateInfo() {
        String ctCode = ed_ctCode.getText().toString();
        String phone = ed_phoneNumb.getText().toString();

        return (!ctCode.equals("") && !ctCode.equals("+") && !phone.equals(""));
    }


    private void requestSMSVerification() {
        if (validateInfo()) {

            // Number sent to the server, e.g. dialing code 44 and phone "7700" give "+447700"; the
            // message below shows "(+44 7700)".
            final String phoneNumber = "+" + selectedCountry.dialingCode + ed_phoneNumb.getText().toString();
            String phoneNumbMsg = "(+" + selectedCountry.dialingCode + " " + ed_phoneNumb.getText().toString() + ")";
            String msg = "Is " + phoneNumbMsg + " your phone number?";

            // Nothing is sent until the user confirms; choosing No just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Phone Number Verification")
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.showDialog(PhoneLoginActivity.this, "Verifying...", false);
                            ServiceManager.getVerificationCode(phoneNumber, new ParseHandler() {
                                @Override
                                public void done(Object arg, ParseException ex) {
                                    // The cast happens before the null check, which is harmless
                                    // because null casts to String.
                                    final String code = (String) arg;

                                    // A non-null code means one is already stored for this number,
                                    // so the user holding that number and code is looked up.
                                    if (arg != null) {
                                        ServiceManager.getUser(phoneNumber, code, new ParseHandler() {
                                            @Override
                                            public void done(Object userObj, ParseException ex) {
                                                super.done(userObj, ex);
                                                // Stored in the shared UserManager.tempUser even
                                                // when null, so later screens see the latest lookup
                                                // result.
                                                UserManager.tempUser = (PFUser) userObj;

                                                if (userObj != null) {
                                                    // A registered device logs in directly without
                                                    // another SMS. The password is the Base64 (DEFAULT
                                                    // flags) of the user's SMS code and must match what
                                                    // the account was given.
                                                    if (UserManager.tempUser.isRegisteredDevice()) {
                                                        String password = Base64.encodeToString(UserManager.tempUser.getSMSCode().getBytes(), Base64.DEFAULT);
                                                        PFUser.logInInBackground(UserManager.tempUser.getUsername(), password, new LogInCallback() {
                                                            @Override
                                                            public void done(ParseUser arg0, ParseException arg1) {
                                                                if (arg1 == null) {
                                                                    startMainActivity();
                                                                } else {
                                                                    Utility.showToast(getApplicationContext(), arg1.getMessage(), 5);
                                                                }

                                                                Utility.hideDialog();
                                                            }
                                                        });
                                                    } else {
                                                        // A known user on an unregistered device is sent the
                                                        // existing code again without inserting a new
                                                        // record.
                                                        sendSmSCode(phoneNumber, code, false);
                                                    }
                                                } else {
                                                    // No user matched the number and code, so the
                                                    // existing code is still resent.
                                                    sendSmSCode(phoneNumber, code, false);
                                                }
                                            }
                                        });
                                    } else if (ex != null && ex.getCode() != ParseException.OBJECT_NOT_FOUND) {
                                        Utility.hideDialog();
                                        Utility.showToast(getApplicationContext(), ex.getMessage(), 10);
                                    } else {
                                        // Generates a fresh 4-digit code and asks sendSmSCode to
                                        // insert it before sending.
                                        String nCode = Utility.getRandom4Digits();
                                        sendSmSCode(phoneNumber, nCode, true);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


        }
    }

    /**
     * Saves the code and phone number locally before any network call. With shouldInsert, the code
     * is first inserted on the server and the SMS is sent only if the insert returns a result.
     * Without it, the SMS is sent at once. Either path hides the progress dialog when it ends and
     * opens the verification page only when sending reports no error.
     */
    void sendSmSCode(final String phoneNumber, final String code, boolean shouldInsert) {

        AppCommon.storeString(code, Constants.keySMSVerifyCode);
        AppCommon.storeString(phoneNumber, Constants.keyPhoneNumber);

        if (shouldInsert) {
            ServiceManager.insertVerificationCode(phoneNumber, code, new ParseHandler() {
                @Override
                public void done(Object arg, ParseException exx) {
                    super.done(arg, exx);
                    if (arg != null) {

                        ServiceManager.sendSMSVerifyCode(phoneNumber, code, new ParseHandler() {
                            @Override
                            public void done(Object arg, ParseException ex) {
                                Utility.hideDialog();
                                if (ex == null) {
                                    openVerificationPage();
                                } else {
                                    Utility.showToast(getApplicationContext(), ex.getMessage(), 10);
                                }
                            }
                        });
                    } else {
                        Utility.hideDialog();
                        Utility.showToast(getApplicationContext(), exx.getMessage(), 10);
                    }
                }
            });
        } else {
            ServiceManager.sendSMSVerifyCode(phoneNumber, code, new ParseHandler() {
                @Override
                public void done(Object arg, ParseException ex) {
                    Utility.hideDialog();
                    if (ex == null) {
                        openVerificationPage();
                    } else {
                        Utility.showToast(getApplicationContext(), ex.getMessage(), 10);
                    }
                }
            });
        }
    }

    /**
     * The picked country comes back through onActivityResult under countryRequestCode.
     */
    void openCountriesPage() {
        Intent ctActivity = new Intent(this, CountriesActivity.class);
        startActivityForResult(ctActivity, countryRequestCode);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    void openVerificationPage() {
        Intent verifyActivity = new Intent(this, VerifySMSActivity.class);
        startActivity(verifyActivity);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the "country" extra is null when the country picker is closed without a selection
        if (requestCode == countryRequestCode && data != null && data.getExtras() != null && data.getExtras().getSerializable("country") != null) {
            // Both the stored country and the displayed text are replaced, so the next Continue
            // uses the new dialing code.
            selectedCountry = (CountryCode) data.getExtras().getSerializable("country");
            ed_ctCode.setText(selectedCountry.name + " (+" + selectedCountry.dialingCode + ")");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves with the same fade as onBackPressed.
            case R.id.btn_back: {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.btn_continue:
                requestSMSVerification();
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
