package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in with Facebook and with Twitter (the sign-in stand-ins), choosing a user name the first time. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static void waitForNameQuestion() {
        TestSupport.waitUntil("the user name question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Select your user name".equals(SignInScreens.alertTitle()));
    }

    private static JSONObject serverUser(String provider, String id) throws Exception {
        return TestSupport.find("_User", new JSONObject().put("authData." + provider + ".id", id).toString()).getJSONObject(0);
    }

    @Test
    public void facebookAndTwitterAskForAUserNameTheFirstTime() throws Exception {
        String id = String.format("1%012d", (long) (Math.random() * 1e12));
        String name = TestSupport.unique("fb");
        System.setProperty("telrivia.facebook.id", id);
        SetupPageActivity setup = SignInScreens.setupPage();

        // Facebook: a new account gets its picture, then the user picks a name.
        TestSupport.click(setup, R.id.btnFacebook);
        waitForNameQuestion();
        SignInScreens.answer("@" + name);
        SignInScreens.started(setup, MainActivity.class);
        JSONObject user = serverUser("facebook", id);
        assertEquals("@" + name, user.getString("username"));
        assertTrue(user.getBoolean("initialized"));
        assertTrue(user.has("bigPhoto")); // only a loaded picture gives one
        ParseUser.logOut();

        // Twitter: the stand-in account's first sign-in (a user left by an earlier run is removed);
        // a name without "@" is refused and asked for again.
        String twitterId = "2000000000001";
        org.json.JSONArray linked = TestSupport.find("_User", new JSONObject().put("authData.twitter.id", twitterId).toString());
        for (int i = 0; i < linked.length(); i++) {
            TestSupport.rest("DELETE", "/users/" + linked.getJSONObject(i).getString("objectId"), null);
        }
        name = TestSupport.unique("tw");
        setup = SignInScreens.setupPage();
        TestSupport.click(setup, R.id.btnTwitter);
        waitForNameQuestion();
        SignInScreens.answer(name);
        SignInScreens.waitForToast("User name is not valid");
        waitForNameQuestion();
        SignInScreens.answer("@" + name);
        SignInScreens.started(setup, MainActivity.class);
        user = serverUser("twitter", twitterId);
        assertEquals("@" + name, user.getString("username"));
        assertTrue(user.getBoolean("initialized"));
        assertEquals(user.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }
}
