/*
 * Signs in a fresh user, makes a second user whose name is already taken, then opens the profile
 * page from the side menu and drives each setting in turn. Name, status, password and the search
 * switch are checked on the server user record through REST. The other switches, the passcode and
 * the message lifetime are checked in device storage through AppCommon. A wholly new MainActivity
 * then reopens the page, and every value must show as it was left. The `screen` field must hold
 * the running MainActivity's controller, because passcode() pauses and resumes it around each
 * passcode screen.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: profile, rename, status, password, switches, lifetime, passcode, market; kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The test clicks each of these switches once and then expects all four AppCommon keys true,
     * and after the restart expects all four checked.
     */
    static final int[] LOCAL_SWITCHES = {R.id.sw_self_destruction, R.id.sw_message_encryption,
            R.id.sw_save_image, R.id.sw_message_preview};

    /**
     * Kept as a field so passcode() can pause, stop and later restart this same MainActivity while
     * a PassCodeActivity runs over it.
     */
    ActivityController<MainActivity> screen;
    /**
     * Server object id of the signed-in user; user() fetches that record by it.
     */
    String userId;

    @Test
    public void settingsChangeAndPersist() throws Exception {
        String name = TestSupport.unique("set");
        userId = TestSupport.signIn(name).getObjectId();
        String taken = TestSupport.unique("taken");
        TestSupport.makeUser(taken, "secret");
        String newName = "@" + TestSupport.unique("renamed");

        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Menu position 5 opens the profile page.
        FragmentProfile settings = Screens.openFromMenu(main, 5, FragmentProfile.class);
        assertEquals(name, Screens.text(settings, R.id.ed_display_name));
        assertEquals("Hi", Screens.text(settings, R.id.ed_status));

        // Renaming to the second user's name must bring up the "already in use" toast and leave
        // the server username unchanged.
        enter(settings, R.id.ed_display_name, "@" + taken);
        TestSupport.waitUntil("refusal", () -> "Username is already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("@" + name, user().getString("username"));
        enter(settings, R.id.ed_display_name, newName);
        // saved() adds the wait for the latest dialog to close, so the next edit does not start
        // while this save is still showing it.
        TestSupport.waitUntil("rename", () -> newName.equals(user().getString("username")) && saved());
        // The rename also reaches the name shown in the sliding menu's header.
        assertEquals(newName, ((TextView) main.mSlidingMenu.findViewById(R.id.tv_profile_user_name)).getText().toString());
        enter(settings, R.id.ed_status, "Busy");
        TestSupport.waitUntil("status", () -> "Busy".equals(user().getString("status")) && saved());
        // A gallery pick that gives no file leaves the picture as it was.
        Screens.click(settings, R.id.img_user_avatar);
        ChatSupport.choose("Choose from Library");
        // Takes the gallery request the page started, so a result can be delivered back to the
        // activity for that same intent.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picture field is still unset on the server after the empty pick.
        assertFalse(user().has("profileImage"));

        Screens.click(settings, R.id.lnChangePW);
        AlertDialog dialog = Screens.alert();
        ((EditText) dialog.findViewById(R.id.edPassword)).setText("newpass");
        ((EditText) dialog.findViewById(R.id.edConfirmPW)).setText("newpass");
        Screens.pressOk();
        // canLogIn fails while the server still refuses the new password, so waitUntil keeps
        // polling until the change lands.
        TestSupport.waitUntil("new password", () -> canLogIn(newName, "newpass"));

        for (int id : LOCAL_SWITCHES) {
            Screens.click(settings, id);
        }
        assertTrue(AppCommon.getBoolean(Constants.keySelfDestruction) && AppCommon.getBoolean(Constants.keyTextToImage)
                && AppCommon.getBoolean(Constants.keyAutoSaveImage) && AppCommon.getBoolean(Constants.keyMessagePreview));
        // allowSearch is stored on the server, not locally; one click turns it off.
        Screens.click(settings, R.id.sw_allow_search);
        TestSupport.waitUntil("allowSearch off", () -> !user().getBoolean("allowSearch"));

        // Turning the passcode on starts PassCodeActivity with type 3, where a single code is
        // entered.
        Screens.click(settings, R.id.sw_passcode);
        assertTrue(AppCommon.getBoolean(Constants.keyOnOffPasscode));
        assertTrue(passcode(main, 3, "1234"));
        assertEquals("1234", AppCommon.getString(Constants.keyPasscode));
        // The change button starts type 2: a wrong old code keeps that screen open and shows a
        // toast, so passcode() returns false and the stored code stays "1234".
        Screens.click(settings, R.id.btn_passcode);
        assertFalse(passcode(main, 2, "0000"));
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        Screens.click(settings, R.id.btn_passcode);
        // Type 2 takes the old code first and then the new one; only after both does the screen
        // finish.
        assertTrue(passcode(main, 2, "1234", "5678"));
        assertEquals("5678", AppCommon.getString(Constants.keyPasscode));

        Screens.click(settings, R.id.btn_lifetime);
        FragmentMessageLifeTime lifetime = Screens.waitForPage(main, FragmentMessageLifeTime.class);
        ListView rows = Screens.list(lifetime, R.id.lv_lifetime);
        // Tapping the row at position 2 stores 3600 as the lifetime.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals(3600, AppCommon.getInt(Constants.keyLifeTime));
        Screens.click(lifetime, R.id.img_btn_left);
        settings = Screens.waitForPage(main, FragmentProfile.class);

        Screens.click(settings, R.id.btn_sticker_market);
        Screens.waitForPage(main, FragmentStickerPackages.class);

        // The screen restarts: everything shows as it was left.
        screen.pause().stop().destroy();
        // A new controller is built here and `screen` still refers to the destroyed one, so
        // passcode() must not be called after this point.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = Screens.openFromMenu(main, 5, FragmentProfile.class);
        assertEquals(newName, Screens.text(settings, R.id.ed_display_name));
        assertEquals("Busy", Screens.text(settings, R.id.ed_status));
        for (int id : LOCAL_SWITCHES) {
            assertTrue(checked(settings, id));
        }
        assertTrue(checked(settings, R.id.sw_passcode));
        assertFalse(checked(settings, R.id.sw_allow_search));
        // The button reads "Change Passcode" once a passcode is on.
        assertEquals("Change Passcode", Screens.text(settings, R.id.btn_passcode));
        Screens.click(settings, R.id.btn_lifetime);
        rows = Screens.list(Screens.waitForPage(main, FragmentMessageLifeTime.class), R.id.lv_lifetime);
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.img_checked).getVisibility());
    }

    /**
     * setText alone only fills the field; firing the Done action, as the keyboard would, is what
     * runs the page's editor-action handling.
     */
    private static void enter(FragmentProfile settings, int id, String text) {
        EditText field = (EditText) settings.getView().findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static boolean checked(FragmentProfile settings, int id) {
        return ((CompoundButton) settings.getView().findViewById(id)).isChecked();
    }

    /**
     * True once the most recent dialog is no longer showing; it is only polled after a change that
     * opened one.
     */
    private static boolean saved() {
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Enters the codes in turn on the passcode screen just started; true when it finished. */
    private boolean passcode(MainActivity main, int type, String... codes) {
        // The intent's "passcode_type" extra reads 0 when absent, so the type assert also fails if
        // the extra is missing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PassCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("passcode_type", 0));
        // Main is paused and stopped while the passcode screen runs, then restarted and resumed
        // after, giving it the lifecycle of an activity covered by another.
        screen.pause().stop();
        ActivityController<PassCodeActivity> pass = Robolectric.buildActivity(PassCodeActivity.class, intent).setup();
        // Child 1 of the passcode layout is the code field and child 2 the control that submits
        // it.
        ViewGroup layout = (ViewGroup) ((ViewGroup) pass.get().findViewById(android.R.id.content)).getChildAt(0);
        for (String code : codes) {
            ((EditText) layout.getChildAt(1)).setText(code);
            layout.getChildAt(2).performClick();
        }
        // Read before destroy, while isFinishing() still tells a finished screen apart from one
        // left open.
        boolean finished = pass.get().isFinishing();
        pass.pause().stop().destroy(); // finished, or left with the back key
        screen.restart().resume();
        TestSupport.idleFor(200);
        return finished;
    }

    /**
     * A fresh GET on each call, so waitUntil polls see server changes as they land.
     */
    private JSONObject user() {
        return TestSupport.rest("GET", "/users/" + userId, null);
    }

    /**
     * The username begins with "@", so it is URL-encoded; TestSupport.rest reports a refused login
     * as an AssertionError, turned here into false.
     */
    private static boolean canLogIn(String username, String password) throws Exception {
        try {
            TestSupport.rest("GET", "/login?username=" + java.net.URLEncoder.encode(username, "UTF-8") + "&password=" + password, null);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
