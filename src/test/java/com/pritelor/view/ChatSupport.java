/*
 * Helpers for the chat tests: they play the friend, who talks to a local relay over PubNub-style
 * subscribe and publish URLs and to Parse through TestSupport's REST calls, and they drive
 * MainActivity's chat under Robolectric. Listener long-polls the friend's channel on a daemon
 * thread. It decodes each message's Base64 "d" field into JSON and keeps it in a list that the
 * test thread reads under the same lock. publish encodes a message the same way for the other
 * side. A channel is the Base64 of a user id, so publish and Listener take the receiving user's
 * id. The UI helpers idle or wait before reading views; a chat is reached by startMain, then
 * openChatFromFriends, which ends in openedChat.
 */
package com.pritelor.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.chat.PubNubManager;
import com.pritelor.parsemodels.PFMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.stream.IntStream;

/** What the chat tests share: the friend as a client of the PubNub relay and of Parse, and the way into a chat. */
final class ChatSupport {
    private static final String RELAY = "http://127.0.0.1:8092";

    /**
     * The "\\A" delimiter only matches at the start of input, so next() returns the whole response
     * body as one string; an empty body makes next() throw NoSuchElementException.
     */
    static String get(String url) throws Exception {
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A user's channel: the Base64 of their object id. */
    static String channel(String userId) {
        // Standard Base64 can hold '+', '/' and '=', which is why every URL built from a channel
        // passes it through URLEncoder.
        return Base64.getEncoder().encodeToString(userId.getBytes());
    }

    /** The friend's app listening on its own channel; keeps the JSON of each message. */
    static class Listener extends Thread {
        final List<JSONObject> received = new ArrayList<>();
        private final String channel;
        /**
         * Time token from the last poll, sent as the next poll's tt so each answer holds only
         * messages after it.
         */
        private String tt;

        Listener(String userId) throws Exception {
            channel = URLEncoder.encode(channel(userId), "UTF-8");
            // The first poll runs in the constructor, before the thread starts, so the starting
            // token is fixed by the time the constructor returns; anything published afterwards is
            // caught by the loop, and any messages in this first answer are kept too.
            tt = poll("0");
            // Daemon, so the endless poll loop does not keep the JVM alive once the tests end.
            setDaemon(true);
            start();
        }

        private String poll(String since) throws Exception {
            // The answer must hold an "m" array of objects with a Base64 "d" string and a "t"
            // object with a "t" token; a missing key throws JSONException, which ends run's loop.
            JSONObject answer = new JSONObject(get(RELAY + "/v2/subscribe/sub-telrivia/" + channel + "/0?tt=" + since));
            JSONArray m = answer.getJSONArray("m");
            for (int i = 0; i < m.length(); i++) {
                // The lock is needed because with() reads this ArrayList on the test thread while
                // this thread appends.
                synchronized (received) {
                    received.add(new JSONObject(new String(Base64.getDecoder().decode(m.getJSONObject(i).getString("d")))));
                }
            }
            return answer.getJSONObject("t").getString("t");
        }

        @Override
        public void run() {
            try {
                // Runs until any exception, such as an unreachable relay; after that no new
                // messages arrive and with() only sees what was already kept.
                while (true) {
                    tt = poll(tt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** The first message received whose fields have the values (field, value, field, value...). */
        JSONObject with(String... kv) {
            synchronized (received) {
                // kv is read as kv.length / 2 pairs, so a trailing odd element is ignored;
                // with("type", "sticker") matches an object whose "type" is "sticker". Null means
                // nothing matched yet, which is why callers poll it inside waitUntil.
                return received.stream().filter(o -> IntStream.range(0, kv.length / 2)
                        .allMatch(i -> kv[2 * i + 1].equals(o.optString(kv[2 * i])))).findFirst().orElse(null);
            }
        }
    }

    /** The friend's app publishing a message on a user's channel. */
    static void publish(String toUserId, PFMessage message) throws Exception {
        // The app's own message JSON is Base64-encoded, quoted as a JSON string and URL-encoded
        // into the path, the reverse of Listener's decoding of "d".
        String payload = Base64.getEncoder().encodeToString(PubNubManager.generateJsonMessage(message, null).getBytes());
        get(RELAY + "/publish/pub-telrivia/sub-telrivia/0/" + URLEncoder.encode(channel(toUserId), "UTF-8")
                + "/0/" + URLEncoder.encode(JSONObject.quote(payload), "UTF-8"));
    }

    /**
     * sentAt is set to now; callers that need an older message overwrite it afterwards.
     */
    static PFMessage message(String from, String to, String type, String content, String messageId) {
        PFMessage m = new PFMessage();
        m.setSenderId(from);
        m.setRecipientId(to);
        m.setType(type);
        m.setContent(content);
        m.setMessagelId(messageId);
        m.setSentAt(new Date());
        return m;
    }

    /** The friend's app saving a message. */
    static void save(PFMessage m) throws Exception {
        // sentAt is replaced with Parse's {"__type":"Date","iso":...} form so the server stores a
        // date; Instant.toString gives ISO-8601 in UTC, ending in "Z".
        TestSupport.rest("POST", "/classes/PFMessage", new JSONObject(PubNubManager.generateJsonMessage(m, null))
                .put("sentAt", new JSONObject().put("__type", "Date").put("iso", m.getSentAt().toInstant().toString())));
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, 1), "png", out);
        return out.toByteArray();
    }

    /** Friends, as an accepted friend request leaves them. */
    static void befriend(String a, String b) throws Exception {
        // One PFActivity row of type "friend" from a to b.
        TestSupport.rest("POST", "/classes/PFActivity", new JSONObject().put("fromUser", a).put("toUser", b).put("type", "friend"));
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives start-up work 300 ms to run before the test touches any view.
        TestSupport.idleFor(300);
        return main;
    }

    /** The row of a list that draws this text in the TextView with this id. */
    static View drawn(ListView list, int textId, String text) {
        // Only rows laid out as children of the list are checked, not every adapter item; null
        // when none draws the text.
        TestSupport.idleFor(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the People tab and taps the friend. */
    static FragmentNewChat openChatFromFriends(final MainActivity main, final String name) {
        main.findViewById(R.id.buttonContacts).performClick();
        // A one-element array lets the lambda hand out the row it found, since captured locals
        // must be effectively final.
        final View[] row = new View[1];
        TestSupport.waitUntil("friend listed", () -> {
            FragmentFriends f = (FragmentFriends) main.getSupportFragmentManager().findFragmentByTag("FragmentFriends");
            // The assignment inside the condition keeps the row from the check that succeeded.
            return f != null && f.mListViewItems != null && (row[0] = drawn(f.mListViewItems, R.id.tv_name, name)) != null;
        });
        ListView list = (ListView) row[0].getParent();
        // performItemClick needs an adapter position: a child at index 2 with first visible
        // position 5 is position 7.
        list.performItemClick(row[0], list.getFirstVisiblePosition() + list.indexOfChild(row[0]), 0);
        return openedChat(main);
    }

    static FragmentNewChat openedChat(final MainActivity main) {
        TestSupport.waitUntil("chat open", () -> main.getSupportFragmentManager().findFragmentByTag("FragmentNewChat") != null);
        FragmentNewChat chat = (FragmentNewChat) main.getSupportFragmentManager().findFragmentByTag("FragmentNewChat");
        // The chat counts as ready once it has a channel and is no longer fetching, that is, once
        // the first page request has finished.
        TestSupport.waitUntil("first page asked", () -> chat.mChatChannel != null && !chat.mOnFetching);
        return chat;
    }

    /** Types into the Makemoji field and presses its send button. */
    static void send(FragmentNewChat chat, CharSequence text) {
        ((EditText) chat.mojiInputLayout.getChildAt(1)).setText(text);
        // Relies on the input layout's child order: child 1 is the text field and child 2 the send
        // button.
        chat.mojiInputLayout.getChildAt(2).performClick();
    }

    /** The messages the chat list holds, oldest first. */
    static List<PFMessage> shown(FragmentNewChat chat) {
        List<PFMessage> out = new ArrayList<>();
        // A null adapter gives an empty list; header items are skipped, so only messages are
        // returned.
        for (int i = 0; chat.mAdapterChatting != null && i < chat.mAdapterChatting.getCount(); i++) {
            if (!chat.mAdapterChatting.getItem(i).isHeader) {
                out.add(chat.mAdapterChatting.getItem(i).message);
            }
        }
        return out;
    }

    static PFMessage shownWithId(FragmentNewChat chat, String messageId) {
        // First shown message with this id, or null.
        return shown(chat).stream().filter(m -> messageId.equals(m.getMessageId())).findFirst().orElse(null);
    }

    /** Picks an item of the list dialog the app showed last. */
    static void choose(String item) {
        ListView items = ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                // Every item whose text matches is clicked, and item i is assumed to be laid out
                // as child i of the list.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
    }

    static JSONObject row(String messageId) {
        // optJSONObject(0) is null when no row matches, which the waitUntil checks in the tests
        // rely on.
        return TestSupport.find("PFMessage", "{\"messageId\":\"" + messageId + "\"}").optJSONObject(0);
    }
}
