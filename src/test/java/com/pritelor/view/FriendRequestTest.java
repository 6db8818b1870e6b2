/*
 * One test of incoming friend requests. carol and dave each send a "friendRequest" PFActivity to
 * the signed-in user, and the People page's pending button counts them. Accepting carol turns her
 * row's type into "friend" and sends her two pushes. Rejecting dave marks his row "rejected".
 * Going back shows carol as the only friend and hides the pending button. pushesTo reads the push
 * log and is also used by ChatTest.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Incoming friend requests: the pending button lists them; one is accepted, another rejected. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    private static final File PUSHES = new File("stubs/.state/pushes.jsonl");

    @Test
    public void pendingRequestsAreAcceptedOrRejected() throws Exception {
        String myName = TestSupport.unique("rme");
        String me = TestSupport.signIn(myName).getObjectId();
        String carol = TestSupport.unique("carol");
        String dave = TestSupport.unique("dave");
        String carolId = TestSupport.makeUser(carol, "secret");
        // The activity's object id is kept so its type can be read back after accepting or
        // rejecting.
        String fromCarol = Screens.activity(carolId, me, "friendRequest");
        String fromDave = Screens.activity(TestSupport.makeUser(dave, "secret"), me, "friendRequest");

        MainActivity main = Screens.start();
        FragmentFriends people = Screens.openFromMenu(main, 0, FragmentFriends.class);
        Screens.pressOk(); // the one-time welcome
        View pending = people.getView().findViewById(R.id.btn_pending_request);
        TestSupport.waitUntil("pending button", () -> pending.getVisibility() == View.VISIBLE);
        assertEquals("Pending requests (2)", Screens.text(people, R.id.btn_pending_request));

        pending.performClick();
        FragmentFriendRequest requests = Screens.waitForPage(main, FragmentFriendRequest.class);
        ListView list = Screens.list(requests, R.id.lv_contact);
        Screens.waitForRows(list, 2);
        assertEquals(Arrays.asList(carol, dave), Screens.texts(list, R.id.tv_name));

        // Child 0 is carol; once her row goes, dave's row becomes child 0, which is why the reject
        // below also uses child 0.
        list.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        Screens.waitForRows(list, 1);
        assertEquals(Arrays.asList(dave), Screens.texts(list, R.id.tv_name));
        assertEquals("friend", type(fromCarol));
        // Carol's Android and iOS devices are told, through the local push service.
        String accepted = "acceptFriendRequest: " + myName + " accepted your friend request";
        // Waits for exactly 2; since pushesTo sorts, "android" comes before "ios" in the list
        // compared next.
        TestSupport.waitUntil("pushes to Carol", () -> pushesTo("user_" + carolId).size() == 2);
        assertEquals(Arrays.asList("android " + accepted, "ios " + accepted), pushesTo("user_" + carolId));

        list.getChildAt(0).findViewById(R.id.btn_reject).performClick();
        Screens.waitForRows(list, 0);
        assertEquals("rejected", type(fromDave));

        // Back on People, Carol is a friend and no request is pending.
        Screens.click(requests, R.id.img_btn_left);
        people = Screens.waitForPage(main, FragmentFriends.class);
        ListView friends = Screens.list(people, R.id.lv_user);
        Screens.waitForRows(friends, 1);
        assertEquals(Arrays.asList(carol), Screens.texts(friends, R.id.tv_name));
        TestSupport.waitUntil("no pending button", () -> pending.getVisibility() == View.GONE);
    }

    /** "deviceType type: alert" of each push that the local push service took for the channel, sorted. */
    static List<String> pushesTo(String channel) throws Exception {
        List<String> found = new ArrayList<>();
        // Every line of the log is read on each call, and the log holds pushes from other tests
        // too, so the channel filter is what selects these.
        for (JSONObject push : TestSupport.jsonLines(PUSHES)) {
            JSONObject where = push.getJSONObject("where");
            JSONObject data = push.getJSONObject("data");
            // Only pushes whose "channels" value equals this channel string are counted.
            if (channel.equals(where.optString("channels"))) {
                // For example "android acceptFriendRequest: " plus the name and " accepted your
                // friend request".
                found.add(where.getString("deviceType") + " " + data.getString("type") + ": " + data.getString("alert"));
            }
        }
        // Sorted, so the order in which the pushes were written does not matter.
        Collections.sort(found);
        return found;
    }

    private static String type(String activityId) throws Exception {
        // Reads one PFActivity by object id and returns its current type.
        return TestSupport.rest("GET", "/classes/PFActivity/" + activityId, null).getString("type");
    }
}
