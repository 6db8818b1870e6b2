/*
 * Entry screen offering Facebook, Twitter, email login, phone-number login and registration.
 * Social logins are finished here. A returning user whose account is initialized goes straight to
 * MainActivity, and an uninitialized one is asked for a username. A new user's profile picture is
 * downloaded and attached as a full image and a thumbnail, then the username prompt follows.
 * selectUserName saves the current user, marks it initialized and reopens itself on invalid input
 * or a failed save. Facebook activity results are forwarded to ParseFacebookUtils.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dratavan.telrivia.R;
import com.pritelor.Services.ServiceHandler;
import com.pritelor.Services.TwitterService;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.Utility;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * return account information from  social ( supported only facebook and twitter ) and save to user.
 */
public class SetupPageActivity extends Activity implements View.OnClickListener {

    boolean isNeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_page);

        setOnClick();

        initHashKey();
    }

    private void setOnClick() {
        findViewById(R.id.btnFacebook).setOnClickListener(this);
        findViewById(R.id.btnPhoneLogin).setOnClickListener(this);
        findViewById(R.id.btnPhoneNumberLogin).setOnClickListener(this);
        findViewById(R.id.btnTwitter).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
    }

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    private void startMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to ParseFacebookUtils so the Facebook login started in
        // loginWithFacebook can complete.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    /**
     * Logs the Base64 SHA digest of each signing certificate of the named package. A missing
     * package or algorithm only prints a stack trace, and startup continues.
     */
    private void initHashKey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.dratavan.telrivia", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps each logged hash independent.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign= Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", sign);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFacebook:
                loginWithFacebook();
                break;
            case R.id.btnTwitter:
                loginWithTwitter();
                break;
            case R.id.btnRegister: {
                Intent registerActivity = new Intent(this, RegisterActivity.class);
                startActivity(registerActivity);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
            break;
            case R.id.btnPhoneLogin: {
                // The btnPhoneLogin button opens EmailLoginActivity; phone-number login is
                // btnPhoneNumberLogin.
                Intent loginActivity = new Intent(this, EmailLoginActivity.class);
                startActivity(loginActivity);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.btnPhoneNumberLogin:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            default:
                break;
        }

    }


    /**
     * Called from callbacks that may still show the progress dialog, so it hides it first. An
     * invalid name or a failed save shows a toast and reopens the prompt, so it repeats until a
     * save succeeds or the user cancels. Cancelling leaves the account uninitialized, and the next
     * login asks again.
     */
    private void selectUserName() {
        Utility.hideDialog();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Select your user name");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String userName = input.getText().toString();

                if (AppCommon.isValidUserName(userName)) {
                    PFUser user = (PFUser) PFUser.getCurrentUser();
                    user.setUsername(userName);
                    user.setDisplayName(userName);
                    // The search name is the lowercase form, e.g. "@Bob" gives "@bob".
                    user.setSearchName(userName.toLowerCase());
                    // Marking the user initialized makes later logins skip this prompt and go to
                    // MainActivity.
                    user.setInitialized(true);
                    user.setStatus(Constants.kUserStatusDefault);

                    PFUser fbUser = (PFUser) ParseUser.getCurrentUser();
                    fbUser.setAllowSearch(false);

                    Utility.showDialog(SetupPageActivity.this, "Creating...", false);
                    // This is the only save in the activity, so the picture and status set earlier
                    // reach the server only through it.
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException arg0) {
                            Utility.hideDialog();
                            if (arg0 == null) {
                                startMainActivity();
                            } else {
                                ToastUtils.showToastLong(SetupPageActivity.this, arg0.getMessage());
                                selectUserName();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToastLong(SetupPageActivity.this, "User name is not valid");
                    selectUserName();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    private void loginWithFacebook() {

        Utility.showDialog(this, "Authorizing...", false);

        ServiceManager.loginWithFacebook(this, new ParseHandler() {
            @Override
            public void done(Object arg, ParseException ex) {

                PFUser user = (PFUser) arg;
                // A null user means the login failed; the dialog is hidden and the error shown.
                if (user == null) {
                    Utility.hideDialog();
                    Log.d("facebook", ex.getMessage());
                    Utility.showToast(getApplicationContext(), ex.getMessage(), 30);
                } else if (user.isNew()) {
                    // For a new account the progress dialog stays up through the profile fetch and
                    // picture download until selectUserName hides it.
                    fetchFbUserInfo();
                } else {
                    PFUser pfUser = (PFUser) PFUser.getCurrentUser();
                    if (pfUser.initialized()) {
                        Utility.hideDialog();
                        startMainActivity();
                    } else {
                        selectUserName();
                    }
                }
            }
        });
    }

    private void fetchFbUserInfo() {
        // Without an open session, nothing is fetched and the dialog is closed.
        Session session = ParseFacebookUtils.getSession();
        if (session != null && session.isOpened()) {
            Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        PFUser fbUser = (PFUser) ParseUser.getCurrentUser();
                        // Picture URL built from the Graph base string and the user id, e.g. id
                        // 123 gives "<base>123/picture?redirect=true&width=200&height=200".
                        String imageURL = getString(R.string.facebook_graph_url) + user.getId() + "/picture?redirect=true&width=200&height=200";
                        fbUser.setStatus(Constants.kUserStatusDefault);
                        fbUser.setAllowSearch(false);
                        loadImage(imageURL);
                    } else if (response.getError() != null) {
                        Utility.hideDialog();
                    }
                }
            });
            request.executeAsync();
        } else {
            Utility.hideDialog();
        }
    }

    private void loginWithTwitter() {
        Utility.showDialog(this, "Authorizing...", true);

        ParseTwitterUtils.logIn(this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // A failed or cancelled Twitter login just hides the dialog, with no message.
                if (user == null) {
                    Utility.hideDialog();
                } else if (user.isNew()) {
                    PFUser tUser = (PFUser) user;
                    // The status is set before the profile fetch, like the Facebook path.
                    tUser.setStatus(Constants.kUserStatusDefault);
                    fetchTwitterUserInfo();
                } else {
                    PFUser pfUser = (PFUser) PFUser.getCurrentUser();
                    if (pfUser.initialized()) {
                        Utility.hideDialog();
                        startMainActivity();
                    } else {
                        selectUserName();
                    }
                }
            }
        });
    }

    private void fetchTwitterUserInfo() {
        TwitterService.getInstance().parseTwitterInfo(new ServiceHandler() {
            @Override
            public void done(Object arg, Object ex) {
                // The result's string form is used as the image URL; the error value is ignored.
                String imageURL = arg.toString();
                loadImage(imageURL);
            }
        });
    }

    /**
     * Passes the downloaded bitmap, possibly null, to updateImage, which then opens the username
     * prompt.
     */
    private void loadImage(String url) {
        ImageManager.downloadImage(url, new CompletionHandler() {
            @Override
            public void downloadImageComplete(Bitmap bitmap) {
                super.downloadImageComplete(bitmap);
                updateImage(bitmap);
            }
        });
    }

    /**
     * A downloaded bitmap becomes the big photo, and a center-cropped square of kUserIconSize
     * becomes the profile image. Without a bitmap only the profile image is set, to the default
     * avatar. Nothing here saves the user.
     */
    protected void updateImage(Bitmap bitmap) {
        PFUser fbUser = (PFUser) ParseUser.getCurrentUser();
        fbUser.setAllowSearch(false);
        if (bitmap != null) {
            byte[] result = AppCommon.bitmapToByteArray(bitmap);
            ParseFile file = new ParseFile(Constants.kUserPicture, result);
            Bitmap thumb = AppCommon.scaleCenterCrop(bitmap, Constants.kUserIconSize, Constants.kUserIconSize);
            ParseFile thumbFile = new ParseFile(Constants.kUserPicture, AppCommon.bitmapToByteArray(thumb));
            fbUser.setBigPhoto(file);
            fbUser.setProfileImage(thumbFile);
        } else {
            byte[] result = AppCommon.bitmapToByteArray(Constants.userAvatarBitmap);
            ParseFile thumbFile = new ParseFile(Constants.kUserPicture, result);
            fbUser.setProfileImage(thumbFile);
        }
        // The download callback's thread is not guaranteed to be the UI thread, and the dialog
        // must be built on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectUserName();
            }
        });
    }
}
