/*
 * Builds a free and a paid sticker package, then has an inviter user create an invitation promo
 * code through ServiceManager before a second user signs in as buyer. As the buyer, it opens the
 * market from the side menu. The free package must offer "Download" with the promo row hidden, and
 * end "Downloaded". The paid package shows its price, rejects a wrong code, and then unlocks and
 * downloads with the right one. The server's promo code row must end activated, tied to the paid
 * package and to the buyer. Finally the activity is recreated with the market pages on it.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFStickerPackage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The market: browse it from the menu, open packages, download a free one, unlock a paid one with an invitation's promo code. */
@RunWith(RobolectricTestRunner.class)
public class StickerMarketTest {

    @Test
    public void browseOpenDownloadFreeAndUnlockWithPromoCode() throws Exception {
        final String freeName = TestSupport.unique("Free");
        final String paidName = TestSupport.unique("Paid");
        String free = StickerServer.makePackage(freeName, true, false);
        String paid = StickerServer.makePackage(paidName, false, false);
        // A friend invites someone: the invitation makes a promo code
        TestSupport.signIn(TestSupport.unique("inviter"));
        final String code = TestSupport.unique("PROMO");
        // A one-element array lets the callback set the flag; it becomes true only when done()
        // gets no ParseException.
        final boolean[] made = {false};
        ServiceManager.addPromoCode(code, "invitation", new ParseHandler() {
            @Override
            public void done(Object object, ParseException e) {
                made[0] = e == null;
            }
        });
        TestSupport.waitUntil("promo code saved", () -> made[0]);
        // Signing in the buyer replaces the inviter as current user, so the code is redeemed by
        // someone other than its maker.
        ParseUser me = TestSupport.signIn(TestSupport.unique("buyer"));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.lvMenuList);
        // Clicks the menu row whose item equals the StickerMarket string; the view is null and the
        // id 0, which the check here does not need.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (main.getString(R.string.StickerMarket).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, 0);
            }
        }
        TestSupport.idleFor(400);
        // After the market opens, rlConfirmView is tapped before its package list is used.
        TestSupport.click(main, R.id.rlConfirmView);
        openPackage(main, freeName);
        Button buy = (Button) main.findViewById(R.id.mButtonBuy);
        assertEquals("Download", buy.getText().toString());
        // A free package hides the promo code row.
        assertEquals(View.GONE, main.findViewById(R.id.lnPromoCode).getVisibility());
        buy.performClick();
        TestSupport.waitUntil("free package downloaded", () -> "Downloaded".equals(buy.getText().toString()));
        // Besides the button label, waits until StickerServer sees the package stored on the
        // device.
        StickerServer.waitForDownload(free);

        TestSupport.click(main, R.id.img_btn_left);
        TestSupport.idleFor(400);
        openPackage(main, paidName);
        Button buyPaid = (Button) main.findViewById(R.id.mButtonBuy);
        assertEquals("$0.99", buyPaid.getText().toString());
        EditText promo = (EditText) main.findViewById(R.id.mEDPromoCode);
        // Prefixing "WRONG" gives a code that matches no row, which must bring the "Invalid
        // promotion code" toast.
        promo.setText("WRONG" + code);
        TestSupport.click(main, R.id.mButtonDownload);
        TestSupport.waitUntil("wrong code refused", () -> "Invalid promotion code".equals(ShadowToast.getTextOfLatestToast()));

        promo.setText(code);
        TestSupport.click(main, R.id.mButtonDownload);
        TestSupport.waitUntil("paid package downloaded", () -> "Package is downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Downloaded", buyPaid.getText().toString());
        StickerServer.waitForDownload(paid);
        // The redeemed code's server row: activated, pointing at the paid package, with the buyer
        // as its first activated user.
        JSONObject row = TestSupport.find("PFPromoCode", new JSONObject().put("code", code).toString()).getJSONObject(0);
        assertTrue(row.getBoolean("activated"));
        assertEquals(paid, row.getString("packageId"));
        assertEquals(me.getObjectId(), row.getJSONArray("activatedUser").getJSONObject(0).getString("objectId"));
        // The system can rebuild the screen with the market's pages in it.
        main.recreate();
        // Idling the main looper runs the recreation; the check is that the rebuild completes
        // without throwing.
        shadowOf(Looper.getMainLooper()).idle();
        StickerServer.retire(free);
        StickerServer.retire(paid);
    }

    /** Waits for the market list to show the package and taps it; waits for its two stickers. */
    private static void openPackage(final MainActivity main, final String name) {
        // Inside the lambda at[0] keeps the last matching position; -1 means not listed yet, and a
        // null adapter counts as nothing loaded.
        final ListView list = (ListView) main.findViewById(R.id.lv_sticker_packages);
        final int[] at = {-1};
        TestSupport.waitUntil("package " + name + " listed", () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (name.equals(((PFStickerPackage) adapter.getItem(i)).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], 0);
        // Each package from StickerServer has two stickers, so a count of 2 means this package's
        // grid is filled.
        TestSupport.waitUntil("stickers of " + name + " shown", () -> {
            GridView grid = (GridView) main.findViewById(R.id.grid_stickers);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        });
    }
}
