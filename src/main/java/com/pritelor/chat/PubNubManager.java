package com.pritelor.chat;

import android.os.Handler;
import android.os.Looper;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Strings;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Real-time chat over PubNub. Each user listens on the channel named after their own object id;
 * a message is published on the recipient's channel as a Base64 string of the JSON made by
 * generateJsonMessage.
 */
public class PubNubManager {

    private static PubNubManager instance;

    private Pubnub pubnub;

    // PubNub calls back on its own threads, so handlers are run on the main thread.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PubNubManager() {
        pubnub = new Pubnub(AppCommon.context.getString(R.string.pubnub_publish_key),
                AppCommon.context.getString(R.string.pubnub_subscribe_key));
        // The service address is "http://" + origin + "." + domain, both read from the settings.
        pubnub.setCacheBusting(false);
        pubnub.setOrigin(AppCommon.context.getString(R.string.pubnub_origin));
        pubnub.setDomain(AppCommon.context.getString(R.string.pubnub_domain));
        // Adding or removing a channel restarts the subscribe; it resumes from the last timetoken,
        // so a message published meanwhile is not lost.
        pubnub.setResumeOnReconnect(true);
    }

    public static PubNubManager getInstance() {
        if (instance == null) {
            instance = new PubNubManager();
        }
        return instance;
    }

    /**
     * A null handler subscribes the channel without passing its messages on. A null channel is
     * ignored.
     */
    public void subcribeChannel(String channel, final PubnubHandler handler) {
        if (channel == null) {
            return;
        }
        try {
            pubnub.subscribe(channel, new Callback() {
                @Override
                public void successCallback(String channel, final Object message) {
                    if (handler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.receiveMessage(message.toString());
                            }
                        });
                    }
                }
            });
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    public void unsubcribeChannel(String channel) {
        if (channel != null) {
            pubnub.unsubscribe(channel);
        }
    }

    /**
     * The payload is published as it is; callers pass it already Base64-encoded.
     */
    public void sendMessage(String channel, String payload) {
        pubnub.publish(channel, payload, new Callback() {
        });
    }

    /**
     * A non-null messageType replaces the message's own type in the JSON.
     */
    public static String generateJsonMessage(PFMessage message, String messageType) {
        JSONObject json = new JSONObject();
        try {
            json.put(Strings.messageSender, message.getSenderId());
            json.put(Strings.messageRecipient, message.getRecipientId());
            json.put(Strings.messageType, messageType != null ? messageType : message.getType());
            json.put(Strings.messageSpecialId, message.getMessageId());
            json.put(Strings.messageContent, message.getContent());
            json.put(Strings.messageHTMLContent, message.getHTMLContent());
            json.put(Strings.messagePhoto, message.getPhoto());
            json.put(Strings.messageThumb, message.getThumb());
            json.put(Strings.messageThumbSize, message.getThumbSize());
            json.put(Strings.messageTextToImage, message.isTextToImage());
            json.put(Strings.messageSelfDestruction, message.selfDestruction());
            json.put(Strings.messageLifeTime, message.getLifeTime());
            if (message.getSentAt() != null) {
                json.put(Strings.messageSentAt, message.getSentAt().getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Gives back an unsaved PFMessage with the fields of the JSON, or null when it is not JSON.
     * A field that was null on the sender's side stays unset.
     */
    public static PFMessage parseJsonMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PFMessage message = new PFMessage();
            if (object.has(Strings.messageSender)) {
                message.setSenderId(object.getString(Strings.messageSender));
            }
            if (object.has(Strings.messageRecipient)) {
                message.setRecipientId(object.getString(Strings.messageRecipient));
            }
            if (object.has(Strings.messageType)) {
                message.setType(object.getString(Strings.messageType));
            }
            if (object.has(Strings.messageSpecialId)) {
                message.setMessagelId(object.getString(Strings.messageSpecialId));
            }
            if (object.has(Strings.messageContent)) {
                message.setContent(object.getString(Strings.messageContent));
            }
            if (object.has(Strings.messageHTMLContent)) {
                message.setHTMLContent(object.getString(Strings.messageHTMLContent));
            }
            if (object.has(Strings.messagePhoto)) {
                message.setPhoto(object.getString(Strings.messagePhoto));
            }
            if (object.has(Strings.messageThumb)) {
                message.setThumb(object.getString(Strings.messageThumb));
            }
            if (object.has(Strings.messageThumbSize)) {
                message.setThumbSize(object.getString(Strings.messageThumbSize));
            }
            message.setTextToImage(object.optBoolean(Strings.messageTextToImage));
            message.setSelfDestruction(object.optBoolean(Strings.messageSelfDestruction));
            message.setLifeTime(object.optInt(Strings.messageLifeTime));
            if (object.has(Strings.messageSentAt)) {
                message.setSentAt(new Date(object.getLong(Strings.messageSentAt)));
            }
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
