/*
 * Read-only view of a single sticker: its name, package id, thumbnail size and two image files.
 * The images come back as ParseFile objects rather than URLs, so callers must take the URL or
 * fetch the data themselves.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("PFSticker")
public class PFSticker extends ParseObject {
    public String getName() {
        return getString(Strings.stickerName);
    }

    public ParseFile getThumbImage() {
        return getParseFile(Strings.stickerThumbImage);
    }

    public String getPackageId() {
        return getString(Strings.stickerPackId);
    }

    public ParseFile getBigImage() {
        return getParseFile(Strings.stickerBigImage);
    }

    public String getThumbSize() {
        return getString(Strings.stickerThumbSize);
    }
}
