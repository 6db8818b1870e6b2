package com.pritelor.parsemodels;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The text shared in invitations: a caption and a link to the app.
 */
@ParseClassName("PFSharing")
public class PFSharing extends ParseObject {
    public String getCaption() {
        return getString("caption");
    }

    public String getLink() {
        return getString("link");
    }
}
