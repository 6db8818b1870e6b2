/*
 * Tests the messages list against the server, with al signed in and bea's writes made through REST
 * and chat helpers. Bea writes in the same order as her app: the channel, then the message is
 * published and saved, then the channel's latest text is updated. The list must show the thread
 * marked unread and open its chat. After the back key it must show her next text. A leftward swipe
 * plus a confirmed delete must remove the drawn row, the channel and both messages.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.parsemodels.PFMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * The messages list refreshes when a friend writes while no chat is open (also after leaving a chat
 * by the back key), opens the thread's chat, and a swipe deletes the thread with its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesListTest {

    @Test
    public void threadsRefreshOpenAndGo() throws Exception {
        String bea = TestSupport.unique("bea");
        String beaId = TestSupport.makeUser(bea, "secret");
        String alId = TestSupport.signIn(TestSupport.unique("al")).getObjectId();
        MainActivity main = ChatSupport.startMain();
        FragmentMessage messages = (FragmentMessage) main.getSupportFragmentManager().findFragmentByTag("FragmentMessage");
        // The adapter being set marks the first load as done. Rows can only be drawn into the list
        // after that.
        TestSupport.waitUntil("list loaded", () -> messages.mAdapter != null);
        ListView list = messages.mListViewItems;

        // Bea writes first, as her app does: channel, message, then the channel's latest message.
        JSONObject channel = new JSONObject().put("sender", user(beaId)).put("recipient", user(alId)).put("activated", false);
        String channelId = TestSupport.rest("POST", "/classes/PFChannel", channel).getString("objectId");
        PFMessage hello = ChatSupport.message(beaId, alId, "text", "Are you there?", bea + "hello");
        ChatSupport.publish(alId, hello);
        ChatSupport.save(hello);
        // `lastUpdate` uses the server's Date JSON form, an ISO instant string under `iso`.
        // `recipientRead` false is what the unread marker checked below stands for.
        TestSupport.rest("PUT", "/classes/PFChannel/" + channelId, new JSONObject().put("latestMessage", "Are you there?")
                .put("lastUserUpdate", beaId).put("recipientRead", false).put("activated", true)
                .put("lastUpdate", new JSONObject().put("__type", "Date").put("iso", new Date().toInstant().toString())));

        // `drawn` returns the child view whose text matches, or null, so the wait ends once a
        // laid-out row shows the text.
        TestSupport.waitUntil("thread listed", () -> ChatSupport.drawn(list, R.id.tv_message, "Are you there?") != null);
        View thread = ChatSupport.drawn(list, R.id.tv_message, "Are you there?");
        assertEquals(bea, ((TextView) thread.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.mViewNewMessage).getVisibility());

        // The thread opens its chat; back (system key) in the list, Bea's next message shows too.
        list.performItemClick(thread, list.getFirstVisiblePosition() + list.indexOfChild(thread), 0);
        FragmentNewChat chat = ChatSupport.openedChat(main);
        TestSupport.waitUntil("history", () -> ChatSupport.shownWithId(chat, bea + "hello") != null);
        // The system back key, not the page's own back button, is what takes the user out of the
        // chat.
        main.onBackPressed();
        TestSupport.idleFor(500);
        PFMessage again = ChatSupport.message(beaId, alId, "text", "Still there?", bea + "again");
        ChatSupport.publish(alId, again);
        ChatSupport.save(again);
        // Only `latestMessage` changes here. The refresh has to come from bea's new message
        // reaching al while no chat is open.
        TestSupport.rest("PUT", "/classes/PFChannel/" + channelId, new JSONObject().put("latestMessage", "Still there?"));
        TestSupport.waitUntil("list refreshed", () -> ChatSupport.drawn(list, R.id.tv_message, "Still there?") != null);

        // A swipe shows the delete button; confirmed, the thread and its messages go.
        ViewGroup row = (ViewGroup) ChatSupport.drawn(list, R.id.tv_message, "Still there?");
        long t = SystemClock.uptimeMillis();
        // Touches go through the row's vertical middle so the whole gesture stays inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Twenty moves from x = 290 down to 100, timed t+10 to t+200 ms, make a 200 px leftward
        // swipe that starts at the down point x = 300.
        for (int x = 290; x >= 100; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, y, 0));
        // The swipe's button bar is the row's last child. Its first child is the delete button
        // clicked below.
        View menu = row.getChildAt(row.getChildCount() - 1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait covers three things: the drawn row, the channel found by its id, and both
        // messages by their ids. It ends only when all of them are gone.
        TestSupport.waitUntil("thread gone", () -> ChatSupport.drawn(list, R.id.tv_message, "Still there?") == null
                && TestSupport.find("PFChannel", "{\"objectId\":\"" + channelId + "\"}").length() == 0
                && ChatSupport.row(bea + "hello") == null && ChatSupport.row(bea + "again") == null);
    }

    /**
     * A Parse pointer to a `_User` row, the same JSON shape as `Screens.pointer`.
     */
    static JSONObject user(String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id);
    }
}
