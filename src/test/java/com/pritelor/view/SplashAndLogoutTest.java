package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.pritelor.chat.PubNubManager;
import com.pritelor.utilities.Constants;
import com.pritelor.view.intro.IntroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The splash screen's two ways (intro then setup page; straight to the main screen), and logout. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndLogoutTest {

    private static SplashScreenActivity splash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idleFor(2100);
        return splash;
    }

    @Test
    public void firstStartShowsIntroAndSignedInUserGoesToMainUntilLogout() throws Exception {
        // Nobody signed in: intro, then its button opens the setup page.
        IntroView intro = SignInScreens.opened(splash(), IntroView.class);
        TestSupport.click(intro, R.id.btnIntroStart);
        SignInScreens.started(intro, SetupPageActivity.class);
        assertTrue(intro.isFinishing());

        // A signed-in, initialised user goes straight to the main screen.
        String alId = TestSupport.signIn(TestSupport.unique("splash")).getObjectId();
        SplashScreenActivity again = splash();
        TestSupport.waitUntil("MainActivity to start", () -> shadowOf(again).peekNextStartedActivity() != null);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class,
                shadowOf(again).getNextStartedActivity()).setup();
        MainActivity main = shown.get();
        TestSupport.idleFor(300);

        // Logout from the menu, confirmed, returns to the setup page signed out.
        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.lvMenuList);
        shadowOf(menu).performItemClick(Arrays.asList(main.getResources().getStringArray(R.array.left_function))
                .indexOf(main.getString(R.string.Logout)));
        assertEquals("Are you sure you want to logout?", shadowOf(SignInScreens.alert()).getMessage().toString());
        SignInScreens.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInScreens.started(main, SetupPageActivity.class);
        assertNull(ParseUser.getCurrentUser());
        assertTrue(main.isFinishing());

        // Once the screen is gone, the next user of the device gets none of the old user's messages.
        // One channel stays subscribed, so Bob's joins from the last timetoken and misses nothing.
        PubNubManager.getInstance().subcribeChannel("test-keeps-pubnub-listening", null);
        shown.destroy();
        String bobId = TestSupport.signIn(TestSupport.unique("bob")).getObjectId();
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(new String(Base64.getDecoder().decode(intent.getStringExtra("message"))));
            }
        }, new IntentFilter(Constants.ReceiveMessageEvent));
        ChatSupport.startMain();
        ChatSupport.publish(alId, ChatSupport.message(bobId, alId, "text", "for Al", "al-1"));
        ChatSupport.publish(bobId, ChatSupport.message(alId, bobId, "text", "for Bob", "bob-1"));
        TestSupport.waitUntil("Bob's message", () -> !received.isEmpty() && received.get(received.size() - 1).contains("for Bob"));
        assertEquals(1, received.size());
        // Pushes follow the user too: the device's installation now listens for Bob alone.
        String installation = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        TestSupport.waitUntil("Bob's push channel", () -> ("[\"user_" + bobId + "\"]").equals(
                String.valueOf(TestSupport.find("_Installation", installation).getJSONObject(0).optJSONArray("channels"))));
    }
}
