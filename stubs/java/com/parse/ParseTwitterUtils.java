// Stand-in for Parse's Twitter utilities (com.parse.ParseTwitterUtils): a sign-in service
// stand-in; the real SDK can't be had here. logIn authorizes the stand-in account at once (see
// com.parse.twitter.Twitter) and signs it in through the Parse server, whose twitter auth
// stand-in accepts auth_token "fake-twitter-<id>".
package com.parse;

import android.content.Context;

import com.parse.twitter.AsyncCallback;
import com.parse.twitter.Twitter;

import java.util.HashMap;
import java.util.Map;

public final class ParseTwitterUtils {

    private static Twitter twitter;

    private ParseTwitterUtils() {
    }

    public static void initialize(String consumerKey, String consumerSecret) {
        if (twitter != null) {
            return;
        }
        twitter = new Twitter(consumerKey, consumerSecret);
        // Gives the Twitter the tokens of a linked user restored from disk, and clears them on
        // logout (authData null).
        ParseUser.registerAuthenticationCallback("twitter", new AuthenticationCallback() {
            @Override
            public boolean onRestore(Map<String, String> authData) {
                twitter.setAuthToken(authData == null ? null : authData.get("auth_token"));
                twitter.setAuthTokenSecret(authData == null ? null : authData.get("auth_token_secret"));
                return true;
            }
        });
    }

    public static Twitter getTwitter() {
        return twitter;
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked("twitter");
    }

    public static void logIn(Context context, final LogInCallback callback) {
        twitter.authorize(context, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                Map<String, String> authData = new HashMap<String, String>();
                authData.put("id", twitter.getUserId());
                authData.put("screen_name", twitter.getScreenName());
                authData.put("consumer_key", twitter.getConsumerKey());
                authData.put("consumer_secret", twitter.getConsumerSecret());
                authData.put("auth_token", twitter.getAuthToken());
                authData.put("auth_token_secret", twitter.getAuthTokenSecret());
                // The callback runs on the main thread, as in the SDK's own logIn calls.
                ParseTaskUtils.callbackOnMainThreadAsync(ParseUser.logInWithInBackground("twitter", authData), callback);
            }
        });
    }
}
