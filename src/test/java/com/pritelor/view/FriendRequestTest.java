package com.pritelor.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Incoming friend requests: the pending button lists them; one is accepted, another rejected. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void pendingRequestsAreAcceptedOrRejected() throws Exception {
        String me = TestSupport.signIn(TestSupport.unique("rme")).getObjectId();
        String carol = TestSupport.unique("carol");
        String dave = TestSupport.unique("dave");
        String fromCarol = Screens.activity(TestSupport.makeUser(carol, "secret"), me, "friendRequest");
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

        list.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        Screens.waitForRows(list, 1);
        assertEquals(Arrays.asList(dave), Screens.texts(list, R.id.tv_name));
        assertEquals("friend", type(fromCarol));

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

    private static String type(String activityId) throws Exception {
        return TestSupport.rest("GET", "/classes/PFActivity/" + activityId, null).getString("type");
    }
}
