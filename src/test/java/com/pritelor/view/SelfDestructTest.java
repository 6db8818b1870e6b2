/*
 * Tests seen receipts and self-destructing messages with a one-minute lifetime. Al turns the
 * Settings switch on, picks a lifetime and opens bea's chat. Bea's self-destructing message must
 * be marked seen on the server, and bea told, while that chat shows it. Al's message must carry
 * the settings. After bea marks it seen, both messages must stay for 45 seconds and then be gone
 * from the server and the chat.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.parsemodels.PFMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Seen receipts and self-destruction (Settings switch, lifetime one minute): the friend's
 * self-destructing message is marked seen when Al's open chat shows it; Al's message is seen by
 * the friend; both go from the chat and the server once their minute has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDestructTest {

    @Test
    public void seenMessagesGoAfterTheirLifetime() throws Exception {
        String bea = TestSupport.unique("bea");
        String beaId = TestSupport.makeUser(bea, "secret");
        String alId = TestSupport.signIn(TestSupport.unique("al")).getObjectId();
        ChatSupport.befriend(alId, beaId);
        // The listener starts before the main screen, so it catches every message sent to bea.
        ChatSupport.Listener beaListens = new ChatSupport.Listener(beaId);
        MainActivity main = ChatSupport.startMain();
        main.findViewById(R.id.buttonConfigure).performClick();
        TestSupport.waitUntil("settings", () -> main.findViewById(R.id.sw_self_destruction) != null);
        main.findViewById(R.id.sw_self_destruction).performClick();
        main.findViewById(R.id.btn_lifetime).performClick();
        TestSupport.waitUntil("lifetimes", () -> main.findViewById(R.id.lv_lifetime) != null);
        ListView lifetimes = (ListView) main.findViewById(R.id.lv_lifetime);
        // The first lifetime entry is the one-minute lifetime; the message checked below carries
        // `lifeTime` 60.
        lifetimes.performItemClick(lifetimes.getChildAt(0), 0, 0);
        FragmentNewChat chat = ChatSupport.openChatFromFriends(main, bea);

        String burnId = bea + "burn";
        PFMessage burn = ChatSupport.message(beaId, alId, "text", "Read me once", burnId);
        burn.setSelfDestruction(true);
        burn.setLifeTime(60);
        ChatSupport.save(burn);
        ChatSupport.publish(alId, burn);
        // The server row needs `seen` and a `seenAt` time. The lifetime counts from when the
        // message is seen.
        TestSupport.waitUntil("seen on the server", () -> ChatSupport.row(burnId).optBoolean("seen")
                && ChatSupport.row(burnId).has("seenAt"));
        TestSupport.waitUntil("Bea told", () -> beaListens.with("type", "updateSeen", "messageId", burnId) != null);

        ChatSupport.send(chat, "Gone soon");
        TestSupport.waitUntil("Bea gets it", () -> beaListens.with("content", "Gone soon") != null);
        JSONObject gone = beaListens.with("content", "Gone soon");
        assertTrue(gone.getBoolean("selfDestruction"));
        assertEquals(60, gone.getInt("lifeTime"));
        String goneId = gone.getString("messageId");
        TestSupport.waitUntil("saved", () -> ChatSupport.row(goneId) != null);
        // Marking al's message seen and publishing an `updateSeen` does what bea's app would do on
        // reading it.
        TestSupport.rest("PUT", "/classes/PFMessage/" + ChatSupport.row(goneId).getString("objectId"),
                new JSONObject().put("seen", true));
        ChatSupport.publish(alId, ChatSupport.message(beaId, alId, "updateSeen", "", goneId));

        // After 45 of the 60 seconds both messages must still exist. The wait that follows then
        // proves they go after the minute.
        TestSupport.idleFor(45000);
        assertNotNull(ChatSupport.drawn(chat.mListViewMessages, R.id.tvMessage, "Gone soon"));
        assertNotNull(ChatSupport.row(burnId));
        TestSupport.waitUntil("both gone", () -> ChatSupport.row(goneId) == null && ChatSupport.row(burnId) == null
                && ChatSupport.drawn(chat.mListViewMessages, R.id.tvMessage, "Gone soon") == null
                && ChatSupport.drawn(chat.mListViewMessages, R.id.tvMessage, "Read me once") == null);
    }
}
