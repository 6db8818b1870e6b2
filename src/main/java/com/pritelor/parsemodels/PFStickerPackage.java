/*
 * Read-only view of a sticker package with its price, in-app and store identifiers, free and
 * activated flags, color and information text. Name and thumbnail reuse the sticker key constants,
 * while several other fields use literal keys.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PFStickerPackage")
public class PFStickerPackage extends ParseObject {
    public String getName() {
        return getString(Strings.stickerName);
    }

    public String getThumbImage() {
        // Returns the thumbnail file's URL, or null when no file is attached. getParseFile is
        // called once for the check and again to get the URL.
        return getParseFile(Strings.stickerThumbImage) != null ? getParseFile(Strings.stickerThumbImage).getUrl() : null;
    }

    public String getPrice() {
        return getString(Strings.stickerPrice);
    }

    public String getInAppId() {
        return getString(Strings.stickerInAppId);
    }

    public boolean isFree() {
        return getBoolean(Strings.stickerIsFree);
    }

    public boolean isActivated() {
        return getBoolean("isActivated");
    }

    public String getColor() {
        return getString("color");
    }

    public String iOSIdentifier() {
        return getString("iOSIdentifier");
    }

    public String androidIdentifier() {
        return getString("androidIdentifier");
    }

    public String getInformation() {
        return getString("information");
    }

}
