// Stand-in for Parse's Facebook utilities (the v3 ParseFacebookUtils built on Facebook SDK 3.x):
// a sign-in service stand-in; the real SDK can't be had here. logIn opens a stand-in session at
// once and signs in the stand-in account (system property telrivia.facebook.id) through the
// Parse server, whose facebook auth stand-in accepts access_token "fake-facebook-<id>".
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ParseFacebookUtils {

    private static Session session;

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
        // Nothing to set up: the stand-in session needs no application id.
    }

    public static Session getSession() {
        return session;
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked("facebook");
    }

    public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
        session = new Session(activity);
        session.openForRead(new Session.OpenRequest((Fragment) null).setPermissions(new ArrayList<String>(permissions)));

        String id = System.getProperty("telrivia.facebook.id", "1000000000001");
        Map<String, String> authData = new HashMap<String, String>();
        authData.put("id", id);
        authData.put("access_token", "fake-facebook-" + id);
        // The callback runs on the main thread, as in the SDK's own logIn calls.
        ParseTaskUtils.callbackOnMainThreadAsync(ParseUser.logInWithInBackground("facebook", authData), callback);
    }

    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
        // Nothing to finish: the stand-in session opens without a login activity.
    }
}
