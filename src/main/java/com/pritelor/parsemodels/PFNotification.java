/*
 * Models a notification addressed to one user, with content, a type and optional pointers to a
 * related user and a related object. The field keys are written here as literals rather than taken
 * from Strings.
 */
package com.pritelor.parsemodels;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("PFNotification")
public class PFNotification extends ParseObject {
    public void setContent(String content) {
        put("content", content);
    }

    public void setType(String content) {
        put("type", content);
    }

    public void setForUser(ParseUser user) {
        put("forUser", user);
    }

    public void setRelatedUser(ParseUser user) {
        // Null is skipped, so an earlier related user stays set instead of being cleared.
        // setRelatedObject behaves the same way.
        if (user != null) {
            put("relatedUser", user);
        }
    }

    public void setRelatedObject(ParseObject object) {
        if (object != null) {
            put("relatedObject", object);
        }
    }

    public String getContent() {
        return getString("content");
    }

    public String getType() {
        return getString("type");
    }

    public ParseUser getUser() {
        return getParseUser("forUser");
    }

    public ParseUser getRelatedUser() {
        return getParseUser("relatedUser");
    }

    public ParseObject getRelatedObject() {
        return getParseObject("relatedObject");
    }
}
