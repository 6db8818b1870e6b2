package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.facebook.Request;
import com.facebook.Session;
import com.pritelor.model.Contact;
import com.pritelor.model.HeaderItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Invitation page's Email and Facebook jobs. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /** Starts the home screen signed in and opens the Invitation page through the side menu. */
    static MainActivity openInvitationPage() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("the menu button", () -> main.findViewById(R.id.img_btn_left) != null);
        TestSupport.click(main, R.id.img_btn_left);
        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.lvMenuList);
        shadowOf(menu).performItemClick(Arrays.asList(main.getResources().getStringArray(R.array.left_function))
                .indexOf(main.getString(R.string.Invitation)));
        TestSupport.waitUntil("the Invitation page", () -> main.findViewById(R.id.btn_email) != null);
        return main;
    }

    /** The rows of the contacts page: a group's letter, then its contacts' names. */
    static List<String> contactRows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof HeaderItem ? ((HeaderItem) item).title : ((Contact) item).name);
        }
        return rows;
    }

    /** Taps the contacts page's row of the given name. */
    static void tapContact(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        int row = contactRows(main).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Taps Email, checks the chooser and leaves it; returns the promo codes of the user then stored. */
    private static JSONArray shareByEmail(MainActivity main, final String userId) throws Exception {
        final int before = promoCodes(userId).length();
        TestSupport.click(main, R.id.btn_email);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent email = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Check out TelriVia app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        TestSupport.waitUntil("a promo code", () -> promoCodes(userId).length() == before + 1);
        return promoCodes(userId);
    }

    private static JSONArray promoCodes(String userId) {
        return TestSupport.find("PFPromoCode", "{\"generatedUser\":" + pointer(userId) + "}");
    }

    private static String pointer(String userId) {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}";
    }

    @Test
    public void emailMakesPromoCodeAndFacebookSendsAppRequest() throws Exception {
        final String userId = TestSupport.signIn(TestSupport.unique("inv")).getObjectId();
        MainActivity main = openInvitationPage();

        // Email: when the chooser returns, a promo code and its notification are stored; the
        // intro alert tells of it.
        String code = shareByEmail(main, userId).getJSONObject(0).getString("code");
        assertEquals(6, code.length());
        final String forUser = "{\"forUser\":" + pointer(userId) + ",\"type\":\"promoCode\",\"content\":\"Your promo code: " + code + "\"}";
        TestSupport.waitUntil("the promo code's notification", () -> TestSupport.find("PFNotification", forUser).length() == 1);
        AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertTrue(((TextView) intro.findViewById(android.R.id.message)).getText().toString().startsWith("You have recieved a promo code"));
        intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second share makes another code, without the intro.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shareByEmail(main, userId);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Facebook: a session opens as the stand-in account and an app request goes out.
        TestSupport.click(main, R.id.btn_facebook_contact);
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals(Collections.singletonList(""), Request.sentAppRequests);
    }
}
