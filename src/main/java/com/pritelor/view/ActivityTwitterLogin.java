/*
 * Starts Twitter authorisation through the Parse Twitter client as soon as the activity is
 * created, with no layout of its own.
 */
package com.pritelor.view;

import android.app.Activity;
import android.os.Bundle;

import com.parse.ParseTwitterUtils;
import com.parse.twitter.AsyncCallback;
import com.parse.twitter.Twitter;
import com.pritelor.utilities.AppCommon;

/**
 * Signs in to Twitter and keeps the access token and secret for TwitterService; returns RESULT_OK.
 */
public class ActivityTwitterLogin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Twitter twitter = ParseTwitterUtils.getTwitter();
        twitter.authorize(this, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Saved under the literal keys oauth_token and oauth_token_secret; readers must
                // use the same strings.
                AppCommon.storeString(twitter.getAuthToken(), "oauth_token");
                AppCommon.storeString(twitter.getAuthTokenSecret(), "oauth_token_secret");
                // Only onSuccess is overridden, so only a successful sign-in sets RESULT_OK and
                // finishes here.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
