/*
 * Tests the main screen's sliding menu by opening it from the shown page's menu button and tapping
 * each row in turn. Each tap must bring up the matching page and close the menu again. The seventh
 * row asks whether to log out. Pages and the menu are both read straight from the activity: `page`
 * returns the fragment now shown in the frame container.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main screen: its sliding menu opens from the page's menu button and each row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachMenuRowSwitchesThePage() {
        String name = TestSupport.unique("menu");
        TestSupport.signIn(name);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the first page attach its view before the test checks which page is shown.
        TestSupport.idleFor(500);
        assertTrue(page(main) instanceof FragmentMessage);

        final View menu = main.mSlidingMenu.findViewById(R.id.lvMenuList);
        ListView rows = (ListView) menu;
        assertEquals(name, ((TextView) main.mSlidingMenu.findViewById(R.id.tv_profile_user_name)).getText().toString());
        assertEquals(7, rows.getAdapter().getCount());
        // The menu starts closed, so the first button press below is what opens it.
        assertFalse(menu.isShown());

        Class<?>[] pages = {FragmentFriends.class, FragmentMessage.class, FragmentStickerPackages.class,
                FragmentInvitation.class, FragmentNotifications.class, FragmentProfile.class};
        // The bound is inclusive: six pages give i = 0..6, and i = 6 taps the seventh row, which
        // has no page.
        for (int i = 0; i <= pages.length; i++) {
            // The menu button belongs to the current page's view. It is looked up again on each
            // pass because every row swaps the page.
            page(main).getView().findViewById(R.id.img_btn_left).performClick();
            assertTrue("menu open before row " + i, menu.isShown());
            shadowOf(rows).performItemClick(i);
            // Breaking on the last row skips the wait and `closeDialogs`, so the logout
            // confirmation is still showing for the checks after the loop.
            if (i == pages.length) {
                break;
            }
            final Class<?> expected = pages[i];
            // `expected` is copied into a final local so the anonymous Callable can read it. A
            // match also needs the page's view, not just the fragment.
            TestSupport.waitUntil(expected.getSimpleName(), new Callable<Boolean>() {
                public Boolean call() {
                    return expected.isInstance(page(main)) && page(main).getView() != null;
                }
            });
            // the menu closes 300 ms after the page switched
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse("menu closed after row " + i, menu.isShown());
            // Dismissing any greeting here keeps it from covering the next pass. It also makes the
            // latest alert after the loop the logout question.
            closeDialogs();
        }

        // Logout asks first; the user stays signed in until they confirm.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
        // Neither finishing nor signing out may happen before the user confirms.
        assertFalse(main.isFinishing());
        assertNotNull(ParseUser.getCurrentUser());
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Pages may greet with an intro or a confirmation; they are not part of this job. */
    static void closeDialogs() {
        // Only the most recent dialog is looked at. A page that showed two dialogs would leave the
        // earlier one open.
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
