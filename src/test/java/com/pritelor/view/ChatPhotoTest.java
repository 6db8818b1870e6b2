/*
 * Runs a whole photo scenario against the local Parse server. Al signs in, and a listener watches
 * what reaches Bea. Al sends a gallery photo through the editor, then a text and then an emoji.
 * Bea then sends a photo, and Al opens it full screen and saves it. Every step waits on the main
 * looper until the server or the listener shows the expected result, so later steps depend on the
 * state that earlier ones leave.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.aviary.android.feather.FeatherActivity;
import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Pictures (in a chat that starts empty): a gallery photo through the editor is uploaded with a thumbnail; with text-to-image on
 * (Settings) a text goes as a picture; the friend's photo opens full screen and is saved there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPhotoTest {

    @Test
    public void photosGoUpAndComeFullScreen() throws Exception {
        String bea = TestSupport.unique("bea");
        String beaId = TestSupport.makeUser(bea, "secret");
        String alId = TestSupport.signIn(TestSupport.unique("al")).getObjectId();
        ChatSupport.befriend(alId, beaId);
        // The listener is started before anything is sent, so it records every message addressed
        // to Bea from then on.
        ChatSupport.Listener beaListens = new ChatSupport.Listener(beaId);
        MainActivity main = ChatSupport.startMain();
        main.findViewById(R.id.buttonConfigure).performClick();
        TestSupport.waitUntil("settings", () -> main.findViewById(R.id.sw_message_encryption) != null);
        // Toggling this switch in the settings is what makes the later plain text go out as an
        // image with textToImage set.
        main.findViewById(R.id.sw_message_encryption).performClick();
        FragmentNewChat chat = ChatSupport.openChatFromFriends(main, bea);
        // The chat has no history yet: the friend's first message shows at once all the same.
        PFMessage hello = ChatSupport.message(beaId, alId, "text", "Hello Al", bea + "hello");
        ChatSupport.save(hello);
        ChatSupport.publish(alId, hello);
        TestSupport.waitUntil("Bea's first message shown", () -> ChatSupport.shownWithId(chat, bea + "hello") != null);

        File picked = new File(main.getCacheDir(), "picked.png");
        // A 600x400 picture, which is expected to arrive with the thumbnail size 300x200, half of
        // each side.
        Files.write(picked.toPath(), ChatSupport.png(600, 400));
        // The first child of the input layout opens the picture source chooser, and "Photo
        // Library" starts the gallery for a result.
        chat.mojiInputLayout.getChildAt(0).performClick();
        ChatSupport.choose("Photo Library");
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The editor is started only once the gallery result has been handed back, so these two
        // results must come in this order.
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        // The editor activity is built and run here so that its own result code and intent can be
        // handed back to the main screen.
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, editor).setup().get();
        shadowOf(main).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());

        TestSupport.waitUntil("Bea gets the photo", () -> beaListens.with("type", "image") != null);
        JSONObject photo = beaListens.with("type", "image");
        assertEquals("300x200", photo.getString("thumbSize"));
        String photoId = photo.getString("messageId");
        // The URLs come in a second message of type updateImage with the same messageId, after the
        // upload, so the test waits for that message separately.
        TestSupport.waitUntil("Bea gets its URLs", () -> beaListens.with("type", "updateImage", "messageId", photoId) != null);
        JSONObject urls = beaListens.with("type", "updateImage", "messageId", photoId);
        TestSupport.waitUntil("row has the URLs", () -> ChatSupport.row(photoId) != null
                && urls.getString("photo").equals(ChatSupport.row(photoId).optString("photo")));
        assertEquals(urls.getString("thumb"), ChatSupport.row(photoId).getString("thumb"));
        // The thumbnail is uploaded as its own file, so its URL differs from the full photo's URL.
        assertNotEquals(urls.getString("photo"), urls.getString("thumb"));

        // Text-to-image is on: the text goes as a picture of itself.
        ChatSupport.send(chat, "Secret words");
        TestSupport.waitUntil("Bea gets the picture", () -> beaListens.with("content", "Secret words") != null);
        JSONObject picture = beaListens.with("content", "Secret words");
        assertEquals("image", picture.getString("type"));
        assertTrue(picture.getBoolean("textToImage"));
        String pictureId = picture.getString("messageId");
        // The picture counts as uploaded once the message row's photo URL points under the
        // server's /files/ path.
        TestSupport.waitUntil("picture uploaded", () -> ChatSupport.row(pictureId) != null
                && ChatSupport.row(pictureId).optString("photo").startsWith(TestSupport.PARSE + "/files/"));
        // An emoji is no text: it goes as HTML, done once sent.
        ChatSupport.send(chat, Html.fromHtml("Hi <img src=\"http://127.0.0.1:1337/emoji/smile.png\">"));
        TestSupport.waitUntil("Bea gets the emoji", () -> beaListens.with("type", "html") != null);
        assertFalse(beaListens.with("type", "html").getBoolean("textToImage"));
        // onSending is false once the emoji message has been sent, so it is no longer shown as
        // still sending.
        assertFalse(ChatSupport.shownWithId(chat, beaListens.with("type", "html").getString("messageId")).onSending());

        // Bea sends a photo (one on the server); Al taps it, sees it full screen and saves it.
        String url = urls.getString("photo");
        PFMessage fromBea = ChatSupport.message(beaId, alId, "image", Constants.SEND_A_PHOTO, bea + "photo");
        fromBea.setPhoto(url);
        // Both fields use the URL of the photo uploaded earlier, so there is a real file on the
        // server for Al to open.
        fromBea.setThumb(url);
        ChatSupport.save(fromBea);
        ChatSupport.publish(alId, fromBea);
        TestSupport.waitUntil("Bea's photo shown", () -> ChatSupport.shownWithId(chat, bea + "photo") != null);
        // This wait gives the list time to lay out the new row, so the last child below is Bea's
        // photo.
        TestSupport.idleFor(300);
        ListView list = chat.mListViewMessages;
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imgThumb).performClick();
        TestSupport.waitUntil("full screen", () -> main.getSupportFragmentManager().findFragmentByTag("FragmentFullImage") != null);
        View full = main.getSupportFragmentManager().findFragmentByTag("FragmentFullImage").getView();
        // The right button becomes visible once the photo has loaded, and it is then used to save
        // the photo.
        TestSupport.waitUntil("photo loaded", () -> full.findViewById(R.id.img_btn_right).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.img_btn_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved file is named after the message id given to Bea's photo, with ".png" added.
        File saved = new File(Constants.PATH_STORE_APP, bea + "photo.png");
        TestSupport.waitUntil("photo saved", () -> saved.length() > 0);
        // The back key, pressed once, leaves the full screen for the chat.
        full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full press is a down event followed by an up event; both are sent, and the screen goes
        // back to the chat after this single press.
        full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.waitForPage(main, FragmentNewChat.class);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imgThumb).performClick();
        TestSupport.waitUntil("full screen again", () -> Screens.page(main) instanceof FragmentFullImage);
        // The system can rebuild the screen with the photo full screen.
        main.recreate();
        // Running the looper lets the recreation finish; the test passes if the screen rebuilds
        // with the full-screen photo without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
