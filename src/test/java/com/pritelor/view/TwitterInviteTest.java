/*
 * Drives the Invitation page's Twitter button under Robolectric against the local servers. The tap
 * starts ActivityTwitterLogin for a result. Robolectric only records that start, so the test
 * builds the login activity from the recorded intent, checks that it finished with RESULT_OK and
 * stored a token, and then hands the result back to MainActivity itself. It then waits for the
 * contact rows, taps one follower, and finds the posted tweet in the server's tweet log, matching
 * its status against the texts that the PFSharing rows allow.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.utilities.AppCommon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The Invitation page's Twitter job: sign in to Twitter, list followers and followings, tweet to one. */
@RunWith(RobolectricTestRunner.class)
public class TwitterInviteTest {

    /**
     * The "\\A" delimiter makes next() return the whole response, parsed as one JSON array. Each
     * call fetches the log again, so every read sees the tweets posted up to that moment.
     */
    private static JSONArray tweets() throws Exception {
        return new JSONArray(new Scanner(new URL("http://127.0.0.1:8093/_tweets").openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void signsInListsFollowersAndFollowingsAndTweetsToTappedOne() throws Exception {
        TestSupport.signIn(TestSupport.unique("tw"));
        final MainActivity main = InvitationTest.openInvitationPage();
        // Waits for AppCommon.sharingItem, so the click does not come before the sharing text that
        // the tweet is later checked against has loaded.
        TestSupport.waitUntil("the sharing text", () -> AppCommon.sharingItem != null);

        // Not linked to Twitter and no token kept: the Twitter sign-in opens first.
        TestSupport.click(main, R.id.btn_twitter_contact);
        // Robolectric does not launch the started activity; it only records the intent and
        // request, which are taken from main's shadow here.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityTwitterLogin.class.getName(), request.intent.getComponent().getClassName());
        ActivityTwitterLogin login = Robolectric.buildActivity(ActivityTwitterLogin.class, request.intent).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("fake-twitter-2000000000001", AppCommon.getString("oauth_token"));
        // Delivers the login result as the system would, so that main goes on to load the Twitter
        // contacts.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        // twtester's followers (Tess, Tara) and followings (Theo, Tara), grouped by last name.
        TestSupport.waitUntil("the Twitter contacts", () -> !InvitationTest.contactRows(main).isEmpty());
        // Single letters are section headers. Tara Mutual is both a follower and a following, and
        // she is listed once for each.
        assertEquals(Arrays.asList("F", "Tess Follower", "Theo Friend", "M", "Tara Mutual", "Tara Mutual"),
                InvitationTest.contactRows(main));

        // The log length is taken before the tap, so only tweets posted after it are searched
        // below.
        int before = tweets().length();
        InvitationTest.tapContact(main, "Tess Follower");
        TestSupport.waitUntil("the tweet", () -> "Invite Success".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject tweet = null;
        // The last tweet by twtester wins. If there is none, tweet stays null and the check below
        // throws a NullPointerException.
        for (int i = before; i < tweets().length(); i++) {
            if (tweets().getJSONObject(i).getString("user").equals("twtester")) {
                tweet = tweets().getJSONObject(i);
            }
        }
        // "caption link @name" from the server's sharing text.
        JSONArray sharing = TestSupport.find("PFSharing", "{}");
        // Any PFSharing row may have been used, so one candidate text is built per row.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < sharing.length(); i++) {
            texts.add(sharing.getJSONObject(i).getString("caption") + " " + sharing.getJSONObject(i).getString("link") + " @tessfollower");
        }
        // The tweet's status doubles as the failure message, showing what was actually sent.
        assertTrue(tweet.getString("status"), texts.contains(tweet.getString("status")));
        assertTrue(tweet.getBoolean("media"));
        // The system can rebuild the screen with the contacts page in it.
        main.recreate();
        // Running the main looper carries out the recreate's lifecycle, so an exception while
        // rebuilding the contacts page fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
