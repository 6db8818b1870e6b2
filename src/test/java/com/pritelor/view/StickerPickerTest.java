/*
 * Creates a package with flags (true, true), plus a friend linked to the new sender by a "friend"
 * PFActivity row. It then starts MainActivity, waits for the package to download, and opens a chat
 * with that one contact. The sticker button is driven through its chooser into StickersActivity,
 * built from the intent main started for a result. The page for this package is chosen and its
 * second sticker tapped. The picker's result is handed back to main. The saved sticker message on
 * the server must carry that sticker's big and thumb images. The package is retired in finally.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;
import com.telrivia.database.DBManager;
import com.telrivia.database.DBSticker;
import com.telrivia.database.DBStickerPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** In a chat the sticker button opens the picker over the downloaded packages; a tapped sticker is sent as a sticker message. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    @Test
    public void tappedStickerIsSentToTheChat() throws Exception {
        String pkg = StickerServer.makePackage(TestSupport.unique("Chat"), true, true);
        try {
            final String friend = TestSupport.unique("friend");
            String friendId = TestSupport.makeUser(friend, "secret");
            ParseUser me = TestSupport.signIn(TestSupport.unique("sender"));
            // This "friend" row makes the friend show in the sender's contact list.
            TestSupport.rest("POST", "/classes/PFActivity", new JSONObject().put("fromUser", me.getObjectId())
                    .put("toUser", friendId).put("type", "friend"));

            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The returned list is the package's stored stickers; element 1 is expected to be the
            // sticker at grid position 1 tapped later.
            List<DBSticker> stickers = StickerServer.waitForDownload(pkg);
            TestSupport.click(main, R.id.buttonContacts);
            TestSupport.idleFor(300);
            final ListView people = (ListView) main.findViewById(R.id.lv_user);
            // Exactly one contact: the friend just linked.
            TestSupport.waitUntil("friend listed", () -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
            people.performItemClick(null, 0, 0);
            // Ready once the FragmentNewChat tag is found and its chat channel is set.
            TestSupport.waitUntil("chat channel ready", () -> {
                FragmentNewChat chat = (FragmentNewChat) main.getSupportFragmentManager().findFragmentByTag("FragmentNewChat");
                return chat != null && chat.mChatChannel != null;
            });

            ((ViewGroup) main.findViewById(R.id.mojiInput)).getChildAt(0).performClick();
            // Item 2 of the chooser that the first child of mojiInput opens.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "Stickers"
            // The intent is used twice: to build the picker and to route its result back to main.
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            StickersActivity picker = Robolectric.buildActivity(StickersActivity.class, request.intent).setup().get();
            ViewPager pager = (ViewPager) picker.findViewById(R.id.vp_stickers);
            List<DBStickerPackage> downloaded = DBManager.get().getStickerPackages();
            // The pager has one page per package in the local database.
            assertEquals(downloaded.size(), pager.getAdapter().getCount());
            // Selects this package's page without scrolling.
            for (int i = 0; i < downloaded.size(); i++) {
                if (pkg.equals(downloaded.get(i).getPackageId())) {
                    pager.setCurrentItem(i, false);
                }
            }
            // Idling lets the pager lay out its pages.
            TestSupport.idleFor(300);
            GridView grid = null;
            // Among the pages the pager has built, picks the one whose first sticker belongs to
            // this package; grid stays null if none matches.
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView page = (GridView) pager.getChildAt(i).findViewById(R.id.grid_stickers);
                if (pkg.equals(((DBSticker) page.getAdapter().getItem(0)).getPackageId())) {
                    grid = page;
                }
            }
            // Tapping position 1 makes the picker set RESULT_OK and a result intent.
            grid.performItemClick(null, 1, 1);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The picker's result is delivered to main by hand.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            DBSticker sent = stickers.get(1);
            // Matches sticker messages from the sender to the friend; exactly one must be saved.
            final String where = new JSONObject().put("sender", me.getObjectId()).put("recipient", friendId)
                    .put("type", "sticker").toString();
            TestSupport.waitUntil("sticker message saved", () -> TestSupport.find("PFMessage", where).length() == 1);
            JSONObject message = TestSupport.find("PFMessage", where).getJSONObject(0);
            // The message's photo holds the sticker's big image and its thumb the thumb image.
            assertEquals(sent.getBigImage(), message.getString("photo"));
            assertEquals(sent.getThumbImage(), message.getString("thumb"));
        } finally {
            StickerServer.retire(pkg);
        }
    }
}
