/*
 * Models a chat message: text or HTML content, sender and recipient ids, photo and thumbnail URLs,
 * upload progress and sending flags. The self-destruction group tracks whether and when the
 * message was seen. isExpired combines seenAt, the lifetime and the seen flag to decide whether
 * the message has run out. Setters only stage values with put, and saving is left to the caller.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("PFMessage")
public class PFMessage extends ParseObject {
    public String getContent() {
        return getString(Strings.messageContent);
    }

    public String getHTMLContent() {
        return getString(Strings.messageHTMLContent);
    }

    /**
     * Parse's getInt yields 0 when the field is absent, so an upload that has not started and a
     * missing value look the same.
     */
    public int getPercentUpload() {
        return getInt(Strings.messagePercentUpload);
    }

    public void setPercentUpload(int percent) {
        put(Strings.messagePercentUpload, percent);
    }

    public void setContent(String content) {
        // Null is stored as an empty string, so once this setter has run, getContent does not
        // return null.
        if (content == null) {
            content = "";
        }
        put(Strings.messageContent, content);
    }

    public String getSenderName() {
        return getString(Strings.messageSenderName);
    }

    public void setSenderName(String name) {
        put(Strings.messageSenderName, name);
    }

    public String getSenderImage() {
        return getString(Strings.messageSenderImage);
    }

    public void setSenderImage(String image) {
        put(Strings.messageSenderImage, image);
    }

    public String getMessageId() {
        return getString(Strings.messageSpecialId);
    }

    public void setMessagelId(String id) {
        put(Strings.messageSpecialId, id);
    }

    public void setHTMLContent(String htmlContent) {
        put(Strings.messageHTMLContent, htmlContent);
    }

    public boolean selfDestruction() {
        return getBoolean(Strings.messageSelfDestruction);
    }

    public void setSelfDestruction(boolean selfDestruction) {
        put(Strings.messageSelfDestruction, selfDestruction);
    }

    public String getSenderId() {
        return getString(Strings.messageSender);
    }

    public void setSenderId(String senderId) {
        put(Strings.messageSender, senderId);
    }

    public String getRecipientId() {
        return getString(Strings.messageRecipient);
    }

    public void setRecipientId(String recipientId) {
        put(Strings.messageRecipient, recipientId);
    }

    public Date getSentAt() {
        return getDate(Strings.messageSentAt);
    }

    public void setSentAt(Date createdAt) {
        put(Strings.messageSentAt, createdAt);
    }

    public String getType() {
        return getString(Strings.messageType);
    }

    public void setType(String type) {
        put(Strings.messageType, type);
    }

    public String getPhoto() {
        return getString(Strings.messagePhoto);
    }

    public String getThumb() {
        return getString(Strings.messageThumb);
    }

    /**
     * Reads the same messagePhoto key as getPhoto, so both return the same value.
     */
    public String getPhotoURL() {
        return getString(Strings.messagePhoto);
    }

    public void setPhoto(String url) {
        put(Strings.messagePhoto, url);
    }

    public void setThumb(String url) {
        put(Strings.messageThumb, url);
    }

    public int getLifeTime() {
        return getInt(Strings.messageLifeTime);
    }

    public void setLifeTime(int lifeTime) {
        put(Strings.messageLifeTime, lifeTime);
    }

    public boolean onSending() {
        return getBoolean(Strings.messageOnSending);
    }

    public void setOnSending(boolean value) {
        put(Strings.messageOnSending, value);
    }

    public boolean isTextToImage() {
        return getBoolean(Strings.messageTextToImage);
    }

    public void setTextToImage(boolean value) {
        put(Strings.messageTextToImage, value);
    }

    public String getThumbSize() {
        return getString(Strings.messageThumbSize);
    }

    public void setThumbSize(String thumbSize) {
        // A null size is ignored, which leaves any earlier value in place instead of clearing it.
        if (thumbSize != null) {
            put(Strings.messageThumbSize, thumbSize);
        }
    }

    // region selfDestruction
    public void setSeen() {
        put(Strings.messageSeen, true);
    }

    public boolean seen() {
        return getBoolean(Strings.messageSeen);
    }

    public Date seenAt() {
        return getDate(Strings.messageSeenAt);
    }

    public void setSeenAt(Date seenDate) {
        put(Strings.messageSeenAt, seenDate);
    }

    /**
     * The message is expired only when it has a seenAt date, is flagged seen, and more whole
     * seconds have passed since seenAt than its lifetime. Example: seen 90 s ago with a lifetime
     * of 60 gives 90 > 60, so true; at exactly 60 s it is still false.
     */
    public boolean isExpired() {
        Date currentDate = new Date();
        Date seenAt = this.seenAt();
        if (seenAt != null) {
            // Milliseconds divided by 1000 and truncated to whole seconds, so 59,999 ms counts as
            // 59.
            int interval = (int) ((currentDate.getTime() - seenAt.getTime()) / 1000);
            int lifeTime = getLifeTime();
            //Default
            if (lifeTime == 0) {
                lifeTime = Constants.defaultMessageLifeTime;
            }
            return (interval > lifeTime) && seen();
        }
        // Without a seen date the message never expires, whatever its lifetime.
        return false;
    }
    // endregion

    public boolean isMyMessage() {
        // The sender id must be set, because equals is called on it. A signed-in user is also
        // required.
        return (getSenderId().equals(PFUser.getCurrentUser().getObjectId()));
    }
}
