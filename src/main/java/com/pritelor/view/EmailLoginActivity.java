/*
 * Signs a user in with a user name and password through the Parse user API, and offers a password
 * reset by user name. Login checks the name with AppCommon.isValidUserName and shows a progress
 * dialog. On success it closes this screen and starts MainActivity; errors are shown as toasts.
 * The reset flow asks for a user name in a dialog, looks up that account's email through
 * ServiceManager.getUserEmail, then requests a reset email for that address. Both user name fields
 * use UserNameFilter.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.parse.RequestPasswordResetCallback;

public class EmailLoginActivity extends Activity implements View.OnClickListener {
	
	EditText mEdittextPassword;
	EditText mEdittextUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_email_login);
		getWindow().getDecorView().clearFocus();
		
		mEdittextPassword = (EditText) findViewById(R.id.edPassword);
		mEdittextUserName = (EditText) findViewById(R.id.edUserName);
		// The no-suggestions flag stops the keyboard from offering corrections to the user name.
		mEdittextUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		setOnClick();
		
		mEdittextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = mEdittextUserName.getText().toString();
				// An empty field gets "@" when it gains focus, so typed user names start after
				// that prefix. A field that already holds text is left alone.
				if (hasFocus && (text == null || text.length() == 0)) {
					mEdittextUserName.setText("@");
				}
			}
		});
		
		UserNameFilter filter = new UserNameFilter(mEdittextUserName);
		mEdittextUserName.setFilters(new InputFilter[] { filter });
	}
	
	/**
	 * Set on click
	 */
	private void setOnClick() {
		// login button
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.buttonForgotPW).setOnClickListener(this);
	}
	
	/**
	 * Start main activity
	 */
	private void startMainActivity() {
		
		// The login screen finishes before MainActivity starts, so going back from the main screen
		// does not return here.
		finish();
		
		Utility.hideDialog();
		
		startActivity(new Intent(this, MainActivity.class));
	}
	
	/**
	 * User is logging in
	 */
	private void login() {
		
		String password = mEdittextPassword.getText().toString();
		String userName = mEdittextUserName.getText().toString();
		
		// Only the user name is checked here; the password, even when empty, is left to the
		// server.
		if (AppCommon.isValidUserName(userName)) {
			
			Utility.showDialog(this, "Logging...", false);
			
			// login in background
			PFUser.logInInBackground(userName, password, new LogInCallback() {
				
				@Override
				public void done(ParseUser user, ParseException e) {
					// The dialog is hidden on both outcomes, before the result is checked.
					Utility.hideDialog();
					if (user != null) {
						// start main activity
						startMainActivity();
					} else {
						// show message when error
						ToastUtils.showToastLong(EmailLoginActivity.this, e.getMessage());
					}
				}
			});
		} else {
			ToastUtils.showToastLong(this, "Username is not valid");
		}
	}
	
	private void forgotPassword() {
		
		// get user name dialog
		Utility.hideDialog();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle("Enter your user name");
		
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// These margins are raw pixels, not density-independent units.
		lp.setMargins(10, 0, 10, 0);
		input.setLayoutParams(lp);
		
		UserNameFilter filter = new UserNameFilter(input);
		input.setFilters(new InputFilter[] { filter });
		
		alert.setView(input);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String userName = input.getText().toString();
				if (AppCommon.isValidUserName(userName)) {
					
					Utility.showDialog(EmailLoginActivity.this, "Validating...", false);
					
					// get email from user name
					ServiceManager.getUserEmail(userName, new ParseHandler() {
						
						@Override
						public void done(Object result, ParseException ex) {
							super.done(result, ex);
							
							if (ex == null) {
								
								// The lookup result is cast to String, so the handler must deliver
								// the email as a String.
								PFUser.requestPasswordResetInBackground((String) result, new RequestPasswordResetCallback() {
									
									@Override
									public void done(ParseException e) {
										
										Utility.hideDialog();
										
										if (e != null) {
											ToastUtils.showToastLong(EmailLoginActivity.this, e.getMessage());
										} else {
											ToastUtils.showToastLong(EmailLoginActivity.this, "We have sent you a link for reset password.Please check your message box");
										}
									}
								});
							} else {
								Utility.hideDialog();
								ToastUtils.showToastLong(EmailLoginActivity.this, ex.getMessage());
							}
							
						}
					});
				} else {
					ToastUtils.showToastLong(EmailLoginActivity.this, "User name is not valid");
				}
				
			}
		});
		
		// Cancel has an empty handler, so the dialog just closes.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
			case R.id.btn_back:
				finish();
				// A fade in and out replaces the default transition, the same as in onBackPressed.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
				
			case R.id.buttonLogin:
				login();
				break;
			
			case R.id.buttonForgotPW:
				forgotPassword();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
