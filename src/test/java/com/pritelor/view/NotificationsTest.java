/*
 * Tests the Notifications page: only the signed-in user's notifications are listed, newest first.
 * A long press on a promo-code notification copies just the code. The promo notification comes
 * from a real email invitation on the Invitation page, which also writes a PFPromoCode row. The
 * test reads the code from that row to check both the list text and the clipboard.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The Notifications page lists the user's notifications newest first; a long press copies a promo code. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void notificationsNewestFirstAndPromoCodeCopied() throws Exception {
        String me = TestSupport.signIn(TestSupport.unique("nme")).getObjectId();
        String other = TestSupport.makeUser(TestSupport.unique("ned"), "secret");
        TestSupport.rest("POST", "/classes/PFNotification", new JSONObject().put("content", "Ned accepted you")
                .put("type", "acceptFriendRequest").put("forUser", Screens.pointer(me)));
        // A notification for another user, which must not appear in the count of two rows below.
        TestSupport.rest("POST", "/classes/PFNotification", new JSONObject().put("content", "not mine")
                .put("type", "acceptFriendRequest").put("forUser", Screens.pointer(other)));

        // An invitation by email makes a promo code.
        MainActivity main = Screens.start();
        // Row 3 of the menu is Invitation and row 4 is Notifications, as in the menu order checked
        // by MainMenuTest.
        FragmentInvitation invitation = Screens.openFromMenu(main, 3, FragmentInvitation.class);
        Screens.click(invitation, R.id.btn_email);
        // The email button starts a chooser for a result. Returning RESULT_OK with no data stands
        // for the mail having been sent.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        String where = new JSONObject().put("forUser", Screens.pointer(me)).toString();
        // Two rows for this user are bea's... rather, Ned's notification plus the new promo one.
        // The wait ends once the promo notification is saved.
        TestSupport.waitUntil("promo notification", () -> TestSupport.find("PFNotification", where).length() == 2);
        Screens.pressOk(); // the promo code intro
        String code = TestSupport.find("PFPromoCode", new JSONObject().put("generatedUser", Screens.pointer(me))
                .toString()).getJSONObject(0).getString("code");

        FragmentNotifications page = Screens.openFromMenu(main, 4, FragmentNotifications.class);
        assertEquals("Notifications", Screens.text(page, R.id.tvTitleTopBar));
        ListView list = Screens.list(page, R.id.lv_user);
        Screens.waitForRows(list, 2);
        // The promo notification was created after Ned's, so newest first puts it at the top.
        assertEquals(Arrays.asList("Your promo code: " + code, "Ned accepted you"), Screens.texts(list, R.id.tvContent));

        // Child 0 is the top drawn row, the promo notification.
        list.getChildAt(0).findViewById(R.id.tvContent).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare code, without the "Your promo code: " text shown in the row.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The message is copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
