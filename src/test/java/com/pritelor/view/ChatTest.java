/*
 * One Robolectric test of a chat. It signs al in, creates bea and a friendship, and seeds 25 older
 * messages from bea. It starts a Listener on bea's channel and then opens the chat from the People
 * list. From there it checks paging, the saving of a text, an emoji and a sticker, the channel's
 * latest message, the push to bea, and the display of messages the friend publishes on al's
 * channel. dragDown is the pull gesture used to load the older page.
 */
package com.pritelor.view;

import static com.pritelor.view.ChatSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.parsemodels.PFMessage;
import com.telrivia.database.DBSticker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * A chat opened from the People list: history page by page, the channel made on first use, a
 * text, an emoji and a sticker reaching the friend (a relay client) and saved, the friend's answer
 * shown at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatWithAFriend() throws Exception {
        String bea = TestSupport.unique("bea");
        String beaId = TestSupport.makeUser(bea, "secret");
        String al = TestSupport.unique("al");
        String alId = TestSupport.signIn(al).getObjectId();
        ChatSupport.befriend(alId, beaId);
        for (int i = 1; i <= 25; i++) {
            PFMessage old = ChatSupport.message(beaId, alId, "text", "history " + i, bea + "h" + i);
            // Message i is dated (26 − i) minutes ago, so "history 1" is 25 minutes old and
            // "history 25" one minute old, and their sentAt order matches their numbers.
            old.setSentAt(new Date(System.currentTimeMillis() - (26 - i) * 60000L));
            ChatSupport.save(old);
        }
        // Made before the app starts so the Listener's starting token comes before anything al
        // sends.
        ChatSupport.Listener beaListens = new ChatSupport.Listener(beaId);
        MainActivity main = ChatSupport.startMain();
        FragmentNewChat chat = ChatSupport.openChatFromFriends(main, bea);

        // The channel is made; the first page holds the 20 newest messages, the top the next ones.
        String pair = "{\"sender\":" + MessagesListTest.user(alId) + ",\"recipient\":" + MessagesListTest.user(beaId) + "}";
        // Opening the chat has made exactly one PFChannel for this sender and recipient.
        assertEquals(1, TestSupport.find("PFChannel", pair).length());
        TestSupport.waitUntil("first page", () -> shown(chat).size() == 20);
        // The 20 newest of 25 leave out 5, so the oldest shown is "history 6" and the newest, at
        // index 19, is "history 25".
        assertEquals("history 6", shown(chat).get(0).getContent());
        assertEquals("history 25", shown(chat).get(19).getContent());
        // dragDown always returns true, so it is repeated on every check until the 5 remaining
        // messages load and "history 1" comes first.
        TestSupport.waitUntil("next page", () -> dragDown(chat.mListViewMessages) && shown(chat).size() == 25);
        assertEquals("history 1", shown(chat).get(0).getContent());

        ChatSupport.send(chat, "Hello Bea");
        TestSupport.waitUntil("Bea gets the text", () -> beaListens.with("content", "Hello Bea", "sender", alId) != null);
        // The id is read from bea's received copy and then used to find the saved row.
        String text = beaListens.with("content", "Hello Bea").getString("messageId");
        TestSupport.waitUntil("text saved", () -> ChatSupport.row(text) != null && "Hello Bea".equals(
                TestSupport.find("PFChannel", pair).getJSONObject(0).optString("latestMessage")));
        // Pushes are read through FriendRequestTest.pushesTo on the "user_" channel of bea's id.
        TestSupport.waitUntil("push to Bea", () -> FriendRequestTest.pushesTo("user_" + beaId)
                .contains("android message: " + al + " sent you a message"));

        // An emoji is an image from the web inside the text: it goes as HTML.
        ChatSupport.send(chat, Html.fromHtml("Hi <img src=\"http://127.0.0.1:1337/emoji/smile.png\">"));
        // Text containing an image goes out with type "html" and an htmlContent field.
        TestSupport.waitUntil("Bea gets the emoji", () -> beaListens.with("type", "html") != null);
        JSONObject html = beaListens.with("type", "html");
        assertTrue(html.getString("htmlContent").contains("src=\"http://127.0.0.1:1337/emoji/smile.png\""));
        TestSupport.waitUntil("emoji saved", () -> ChatSupport.row(html.getString("messageId")) != null && "Sent an Emoji"
                .equals(TestSupport.find("PFChannel", pair).getJSONObject(0).optString("latestMessage")));

        // bea's answer is published on al's channel, which the open chat is listening to.
        ChatSupport.publish(alId, ChatSupport.message(beaId, alId, "text", "Hi Al", bea + "answer"));
        TestSupport.waitUntil("answer shown", () -> ChatSupport.shownWithId(chat, bea + "answer") != null);
        // A message of a type this app doesn't know shows as text.
        ChatSupport.publish(alId, ChatSupport.message(beaId, alId, "location", "At home", bea + "where"));
        // Checked with drawn rather than shownWithId because the claim is that the unknown type is
        // rendered in the tvMessage view.
        TestSupport.waitUntil("unknown type shown", () -> ChatSupport.drawn(chat.mListViewMessages, R.id.tvMessage, "At home") != null);

        // A sticker as the sticker picker returns it.
        chat.mojiInputLayout.getChildAt(0).performClick();
        ChatSupport.choose("Stickers");
        // The sticker picker is started for a result; receiving RESULT_OK with the sticker's JSON
        // under "selected_sticker" plays its return.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        DBSticker sticker = new DBSticker();
        sticker.setThumbImage("http://127.0.0.1:1337/stickers/cat-thumb.png");
        sticker.setBigImage("http://127.0.0.1:1337/stickers/cat.png");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_sticker", sticker.toJson()));
        TestSupport.waitUntil("Bea gets the sticker", () -> beaListens.with("type", "sticker") != null);
        JSONObject got = beaListens.with("type", "sticker");
        // The friend receives the big image as "photo", while the saved row keeps the thumbnail in
        // "thumb".
        assertEquals("http://127.0.0.1:1337/stickers/cat.png", got.getString("photo"));
        TestSupport.waitUntil("sticker saved", () -> ChatSupport.row(got.getString("messageId")) != null);
        assertEquals("http://127.0.0.1:1337/stickers/cat-thumb.png", ChatSupport.row(got.getString("messageId")).getString("thumb"));
    }

    /** A finger dragging the list down, as to reach its top. */
    static boolean dragDown(ListView list) {
        // Every event shares the down time t; each event's own time is t plus its y.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Moves from y = 60 to y = 450 in 10-pixel steps, 40 moves in all.
        for (int y = 60; y <= 450; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 450, 0));
        // Lets the list's scroll and load handlers run; the constant true lets the gesture sit
        // inside a waitUntil condition.
        TestSupport.idleFor(300);
        return true;
    }
}
