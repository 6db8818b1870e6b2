/*
 * Holds a chat channel between a sender user and a recipient user, with its name, latest message
 * text, read flag and last-update markers. Most accessors map one field each to a Strings key. The
 * two update setters take no argument: they stamp the current time or the signed-in user's object
 * id, so they are meant to be called at the moment a change is made.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("PFChannel")
public class PFChannel extends ParseObject {
    public String getName() {
        return getString(Strings.channelName);
    }

    public void setName(String name) {
        put(Strings.channelName, name);
    }

    public Date getLastUpdate() {
        return getDate(Strings.channelLastUpdate);
    }

    public void setLastUpdate() {
        put(Strings.channelLastUpdate, new Date());
    }

    public String getLastUserUpdate() {
        return getString(Strings.channelLastUserUpdate);
    }

    /**
     * Needs a signed-in user, since it reads the object id from PFUser.getCurrentUser().
     */
    public void setLastUserUpdate() {
        put(Strings.channelLastUserUpdate, PFUser.getCurrentUser().getObjectId());
    }

    public boolean recipientRead() {
        return getBoolean(Strings.channelRecipientRead);
    }

    public void setRecipientRead(boolean read) {
        put(Strings.channelRecipientRead, read);
    }

    /**
     * Writes the literal key "activated"; the class has no matching getter.
     */
    public void setActivated(boolean activated) {
        put("activated", activated);
    }

    public PFUser getSender() {
        return (PFUser) getParseUser(Strings.channelSender);
    }

    public void setSender(PFUser user) {
        put(Strings.channelSender, user);
    }

    public PFUser getRecipient() {
        return (PFUser) getParseUser(Strings.channelRecipient);
    }

    public void setRecipient(PFUser user) {
        put(Strings.channelRecipient, user);
    }

    public void setLatestMessage(String latestMessage) {
        put(Strings.channelLatestMessage, latestMessage);
    }

    public String getLatestMessage() {
        return getString(Strings.channelLatestMessage);
    }
}
