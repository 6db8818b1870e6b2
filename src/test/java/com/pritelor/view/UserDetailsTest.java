/*
 * Runs one long Robolectric scenario as a signed-in user against the local Parse server. It seeds
 * users, a friendship and two chat channels through REST. It then uses the People page's right
 * button to search names into the "Add Friends" page and opens profiles, whose top-right button
 * either sends a friend request or toggles a favourite. Each effect is checked on the server by
 * querying PFActivity or PFFavorite, and the favourite is also checked through the order of the
 * Messages list. The fields main and me are set at the start of the test and read by the helpers.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** + searches a name into "Add Friends"; a profile sends a request, or (friend) toggles a favourite. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    MainActivity main;
    /**
     * The signed-in user's objectId; channel() uses it as the sender of each seeded channel.
     */
    String me;

    @Test
    public void searchRequestAndFavourite() throws Exception {
        me = TestSupport.signIn(TestSupport.unique("ume")).getObjectId();
        String bob = TestSupport.unique("Bob");
        String bobId = TestSupport.makeUser(bob, "secret");
        String fay = TestSupport.unique("fay");
        String fayId = TestSupport.makeUser(fay, "secret");
        String gus = TestSupport.unique("gus");
        // Makes fay a friend of me, so her profile later offers the star instead of a request
        // button.
        Screens.activity(me, fayId, "friend");
        channel(fayId, "2020-01-01T00:00:00.000Z");
        channel(TestSupport.makeUser(gus, "secret"), "2021-01-01T00:00:00.000Z");

        main = Screens.start();
        FragmentFriends people = Screens.openFromMenu(main, 0, FragmentFriends.class);
        Screens.pressOk(); // the one-time welcome
        // The seeded friend gives the People list at least one row before any search.
        Screens.waitForRows(Screens.list(people, R.id.lv_user), 1);

        search(people, TestSupport.unique("nobody"));
        // With a String as the expected value, this polls until the latest toast has exactly that
        // text.
        waitUntil("No users found", () -> ShadowToast.getTextOfLatestToast());

        // "Bob…" is searched as "@Bob…" and found though stored in lower case; his profile sends him a request, after which he shows as pending.
        ImageButton right = openProfile(people, bob, View.GONE);
        assertEquals(R.drawable.ic_add, icon(right));
        right.performClick();
        waitUntil("Friend request sent", () -> ShadowToast.getTextOfLatestToast());
        // INVISIBLE, not GONE: the button hides but keeps its place in the top bar.
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(1, TestSupport.find("PFActivity", new JSONObject().put("fromUser", me).put("toUser", bobId)
                .put("type", "friendRequest").toString()).length());
        people = backToPeople();
        // On a second search the pending badge is VISIBLE, because the request now exists on the
        // server.
        openProfile(people, bob, View.VISIBLE);
        people = backToPeople();

        // A friend's profile adds a favourite: her conversation comes first though older.
        ImageButton star = openProfile(people, fay, View.GONE);
        assertEquals(R.drawable.icon_favorite, icon(star));
        star.performClick();
        String favourite = new JSONObject().put("fromUser", me).put("toUser", fayId).toString();
        waitUntil(1, () -> TestSupport.find("PFFavorite", favourite).length());
        waitUntil(R.drawable.icon_favorite_full_highlighted, () -> icon(star));
        backToPeople();
        messages(fay, gus);

        // And removes it again.
        ImageButton starred = openProfile(Screens.openFromMenu(main, 0, FragmentFriends.class), fay, View.GONE);
        starred.performClick();
        waitUntil(0, () -> TestSupport.find("PFFavorite", favourite).length());
        waitUntil(R.drawable.icon_favorite, () -> icon(starred));
        backToPeople();
        messages(gus, fay);
    }

    private void search(FragmentFriends people, String name) {
        Screens.click(people, R.id.img_btn_right);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        Screens.pressOk();
    }

    /** Searches the name, checks its "Add Friends" row, opens the profile; gives its right button. */
    private ImageButton openProfile(FragmentFriends people, String name, int pending) {
        search(people, name);
        FragmentAppUsers found = Screens.waitForPage(main, FragmentAppUsers.class);
        assertEquals("Add Friends", Screens.text(found, R.id.tvTitleTopBar));
        ListView list = Screens.list(found, R.id.lv_contact);
        Screens.waitForRows(list, 1);
        // Unique names make the searched user the only row, so the list must hold exactly that one
        // name.
        assertEquals(Arrays.asList(name), Screens.texts(list, R.id.tv_name));
        // pending is the expected visibility of the row's tv_pending badge: GONE before a request,
        // VISIBLE after one.
        assertEquals(pending, list.getChildAt(0).findViewById(R.id.tv_pending).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentUserDetails profile = Screens.waitForPage(main, FragmentUserDetails.class);
        return (ImageButton) profile.getView().findViewById(R.id.img_btn_right);
    }

    private FragmentFriends backToPeople() {
        // Presses the left top-bar button on whatever page is on top, idling 300 ms each time for
        // the fragment change, until People is showing.
        for (Fragment page = Screens.page(main); !(page instanceof FragmentFriends); page = Screens.page(main)) {
            Screens.click(page, R.id.img_btn_left);
            TestSupport.idleFor(300);
        }
        return Screens.waitForPage(main, FragmentFriends.class);
    }

    private void messages(String... names) {
        ListView list = Screens.list(Screens.openFromMenu(main, 1, FragmentMessage.class), R.id.lv_user);
        waitUntil(Arrays.asList(names), () -> {
            // Idles the main looper on each poll, so the list can take in rows loaded from the
            // server before its names are read.
            TestSupport.idleFor(50);
            return Screens.texts(list, R.id.tv_name);
        });
    }

    /**
     * Identifies the drawable by the resource id it was inflated from, as recorded by
     * Robolectric's drawable shadow.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * The description is the expected value as text. equals is called on expected, so an int
     * literal is boxed, and it matches an Integer returned by the callable; a thrown exception
     * propagates out of call().
     */
    private static <T> void waitUntil(T expected, java.util.concurrent.Callable<T> actual) {
        TestSupport.waitUntil(String.valueOf(expected), () -> expected.equals(actual.call()));
    }

    /**
     * Pointers and a {"__type":"Date","iso":...} value make Parse store real references and a
     * date, not a string, so lastUpdate can order the channels.
     */
    private void channel(String otherId, String lastUpdate) throws Exception {
        TestSupport.rest("POST", "/classes/PFChannel", new JSONObject().put("sender", Screens.pointer(me))
                .put("recipient", Screens.pointer(otherId)).put("activated", true).put("latestMessage", "hi")
                .put("lastUpdate", new JSONObject().put("__type", "Date").put("iso", lastUpdate)));
    }
}
