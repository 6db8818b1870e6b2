package com.pritelor.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritelor.parsemodels.PFMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads images through Universal Image Loader, which the Application class initialises. Handlers
 * are called on the UI thread when the load was started from it.
 */
public class ImageManager {

    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Shows the image in the view, then hands it to the handler. A null or empty url, or a load
     * that fails, shows and hands the default avatar (Constants.userAvatarBitmap).
     */
    public static void displayImage(String url, final ImageView view, final CompletionHandler handler) {
        if (TextUtils.isEmpty(url)) {
            // A recycled view may still be loading an earlier image.
            ImageLoader.getInstance().cancelDisplayTask(view);
            view.setImageBitmap(Constants.userAvatarBitmap);
            handler.downloadImageComplete(Constants.userAvatarBitmap);
            return;
        }
        ImageLoader.getInstance().displayImage(url, view, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                handler.downloadImageComplete(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                view.setImageBitmap(Constants.userAvatarBitmap);
                handler.downloadImageComplete(Constants.userAvatarBitmap);
            }
        });
    }

    /**
     * Loads the image without showing it. The handler gets null when the url is empty or the load
     * fails.
     */
    public static void downloadImage(String url, final CompletionHandler handler) {
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                handler.downloadImageComplete(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                handler.downloadImageComplete(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                handler.downloadImageComplete(null);
            }
        });
    }

    /**
     * Saves the message's photo, or its thumb when it has no photo, named after the message id.
     */
    public static void savePhoto(final PFMessage message, final Activity activity) {
        String url = TextUtils.isEmpty(message.getPhoto()) ? message.getThumb() : message.getPhoto();
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                savePhoto(message.getMessageId(), loadedImage, activity);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                ToastUtils.showToastLong(activity, "Could not load the photo");
            }
        });
    }

    /**
     * Writes the bitmap as name.png into Constants.PATH_STORE_APP and tells the media scanner, so
     * the gallery shows it.
     */
    public static void savePhoto(String name, Bitmap bitmap, Activity activity) {
        File folder = new File(Constants.PATH_STORE_APP);
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                    new String[]{"image/png"}, null);
            ToastUtils.showToastLong(activity, "Photo saved");
        } catch (IOException e) {
            ToastUtils.showToastLong(activity, e.getMessage());
        }
    }
}
