package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;
import com.pritelor.view.intro.IntroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The splash screen's two ways (intro then setup page; straight to the main screen), and logout. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndLogoutTest {

    private static SplashScreenActivity splash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idleFor(2100);
        return splash;
    }

    @Test
    public void firstStartShowsIntroAndSignedInUserGoesToMainUntilLogout() {
        // Nobody signed in: intro, then its button opens the setup page.
        IntroView intro = SignInScreens.opened(splash(), IntroView.class);
        TestSupport.click(intro, R.id.btnIntroStart);
        SignInScreens.started(intro, SetupPageActivity.class);
        assertTrue(intro.isFinishing());

        // A signed-in, initialised user goes straight to the main screen.
        TestSupport.signIn(TestSupport.unique("splash"));
        MainActivity main = SignInScreens.opened(splash(), MainActivity.class);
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
    }
}
