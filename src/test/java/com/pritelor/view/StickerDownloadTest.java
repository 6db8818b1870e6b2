/*
 * Creates two sticker packages on the server, with flags (true, true) and (false, false), and
 * signs in a new user. It then posts an activated promo code that links that user to the second
 * package, and starts MainActivity. It waits for both downloads and checks the AppCommon flag
 * stored under each package id. Both packages are retired in finally, even when an assert fails.
 */
package com.pritelor.view;

import static org.junit.Assert.assertTrue;

import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;
import com.pritelor.utilities.AppCommon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** At start MainActivity downloads the user's free default packages and the packages a promo code unlocked. */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {

    @Test
    public void startDownloadsDefaultAndPromoUnlockedPackages() throws Exception {
        String byDefault = StickerServer.makePackage(TestSupport.unique("Default"), true, true);
        String unlocked = StickerServer.makePackage(TestSupport.unique("Unlocked"), false, false);
        try {
            ParseUser me = TestSupport.signIn(TestSupport.unique("starter"));
            // The promo code as redeeming it in the market leaves it
            JSONObject user = new JSONObject().put("__type", "Pointer").put("className", "_User")
                    .put("objectId", me.getObjectId());
            TestSupport.rest("POST", "/classes/PFPromoCode", new JSONObject().put("code", TestSupport.unique("C"))
                    .put("type", "invitation").put("activated", true).put("packageId", unlocked)
                    .put("activatedUser", new JSONArray().put(user)));

            // Starting the activity is the only trigger; nothing on screen is touched.
            Robolectric.buildActivity(MainActivity.class).setup();
            StickerServer.waitForDownload(byDefault);
            StickerServer.waitForDownload(unlocked);
            // The package id itself is the AppCommon key marking a downloaded package.
            assertTrue(AppCommon.getBoolean(byDefault));
            assertTrue(AppCommon.getBoolean(unlocked));
        } finally {
            StickerServer.retire(byDefault);
            StickerServer.retire(unlocked);
        }
    }
}
