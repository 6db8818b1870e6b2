package com.pritelor.utilities;

import android.graphics.Bitmap;

/**
 * Called by ImageManager when an image has been loaded. Subclasses override
 * downloadImageComplete; the base implementation does nothing.
 */
public class CompletionHandler {

    public void downloadImageComplete(Bitmap bitmap) {
    }
}
