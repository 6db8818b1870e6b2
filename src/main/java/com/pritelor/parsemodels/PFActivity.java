/*
 * Maps a stored activity record from the Parse backend onto typed getters and setters. Each pair
 * reads and writes one field whose key comes from the Strings constants, so the field names are
 * kept in one place. Setters only change the local object through put, and nothing here saves it.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PFActivity")
public class PFActivity extends ParseObject {
    public String getContent() {
        return getString(Strings.activityContent);
    }

    public void setContent(String content) {
        put(Strings.activityContent, content);
    }

    public String getSenderId() {
        return getString(Strings.activityFromUser);
    }

    public void setSenderId(String senderId) {
        put(Strings.activityFromUser, senderId);
    }

    public String getRecipientId() {
        return getString(Strings.activityToUser);
    }

    public void setRecipientId(String recipientId) {
        put(Strings.activityToUser, recipientId);
    }

    /**
     * Returns a plain ParseObject, so any subclass type has to be recovered with a cast.
     */
    public ParseObject getRelatedObject() {
        return getParseObject(Strings.activityRelatedObject);
    }

    public void setRelatedObject(ParseObject object) {
        put(Strings.activityRelatedObject, object);
    }

    public String getType() {
        return getString(Strings.activityType);
    }

    public void setType(String type) {
        put(Strings.activityType, type);
    }
}
