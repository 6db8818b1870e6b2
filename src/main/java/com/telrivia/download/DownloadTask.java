/*
 * Brings one sticker package to local storage. It fetches the sticker list when none is given,
 * upserts the package and its stickers through DBManager, then goes through the stickers. Each
 * image that is not saved or not marked downloaded is loaded synchronously with Universal Image
 * Loader, written as a PNG on external storage, and its path is recorded. Per-sticker progress
 * goes to the handler from the background thread, and completion comes from onPostExecute on the
 * main thread. DBManager must already have a context set.
 */
package com.telrivia.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFSticker;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.telrivia.database.DBManager;
import com.telrivia.database.DBSticker;
import com.telrivia.manager.StickerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "DownloadTask";
	public static final int TIME_OUT = 30000;
	
	PFStickerPackage mPackage;
	List<PFSticker> mStickers;
	private StickerManager.DownloadStickerHandler mListener;
	private Context mContext;
	private RandomAccessFile outputStream;
	
	/**
	 * volatile so the background wait loop sees the write made by the fetch callback.
	 */
	volatile boolean done = false;
	
	@Override
	protected void onPreExecute() {
	}
	
	public DownloadTask(Context context, PFStickerPackage sPackage, List<PFSticker> stickers, StickerManager.DownloadStickerHandler handler) {
		mPackage = sPackage;
		mStickers = stickers;
		mContext = context;
		mListener = handler;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.d("Download", "Package: "+mPackage.getName());
		final Semaphore semaphore = new Semaphore(2, true);
		
		ReentrantLock lock = new ReentrantLock();
        
        Condition condition = lock.newCondition();
		if (mStickers == null) {
			// The callback stores whatever list the service returns; a null result skips the
			// download loop, since addStickers ignores null.
			ServiceManager.getStickerInPackage(mPackage.getObjectId(), new ParseHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void done(Object object, ParseException exception) {
					super.done(object, exception);
					mStickers = (List<PFSticker>) object;
					done = true;
				}
			});
			
			// Wait until the sticker list has been fetched
			while(!done);
		}
		
		// The package row is written first, so updatePackageDownloaded can find it later. Both
		// calls tag rows with the current user.
		DBManager.get().addStickerPackages(Arrays.asList(mPackage));
		DBManager.get().addStickers(mStickers, mPackage.getObjectId());
		
		done = false;
		if(mStickers != null) {
			
			// Re-read after the upsert, so each fetched sticker has a row holding its current
			// local path and downloaded flag.
			List<DBSticker> dbStickers = DBManager.get().getStickers(mPackage.getObjectId());
			DBSticker dbSticker;
			File imgFile;
			int index = 0;
			for(final PFSticker sticker : mStickers) {
				dbSticker = DBManager.get().getDBSticker(sticker.getObjectId(), dbStickers);
				imgFile = null;
				
				if(!TextUtils.isEmpty(dbSticker.getLocalImage()))
					imgFile = new File(dbSticker.getLocalImage());
				
				// Downloads when there is no saved path, the file is gone, or the row is not
				// marked downloaded. For example, a row whose saved file was deleted is fetched
				// again.
				if(imgFile == null || !imgFile.exists() || (dbSticker != null && !dbSticker.getDownloaded())) {
					String url;
					Log.d("Download", "Sticker: "+sticker.getObjectId());
					// Uses the thumbnail URL first and falls back to the big image.
					if(sticker.getThumbImage() == null)
						url = sticker.getBigImage().getUrl();
					else
						url = sticker.getThumbImage().getUrl();

					// Blocking load on this background thread. A null bitmap leaves the row
					// unchanged but still counts toward progress.
					Bitmap loadedImage = ImageLoader.getInstance().loadImageSync(url);
					if(loadedImage != null) {
                        String path = savePhoto(mPackage.getObjectId(), sticker.getObjectId(), loadedImage, mContext);

                        // savePhoto returns "" when there is no current user or the file cannot
                        // be written, which stops the remaining stickers.
                        if (TextUtils.isEmpty(path)) {
                            break;
                        }
						DBManager.get().updateStickerLocalImage(dbSticker, path);
					}
					// index counts every sticker processed, whether downloaded or skipped, so
					// progress runs from 1 to the list size; max is always passed as 0.
					index++;
					if(mListener != null)
						mListener.onProgress(index, 0);
				}
				else{
					index++;
					if(mListener !=  null)
						mListener.onProgress(index, 0);
				}
			}
		}
		
        Log.d("Download", "Done package: "+mPackage.getName());
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// AsyncTask calls this only when the task was not cancelled.
		if(mListener != null) {
			mListener.onCompleted();
		}
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * Writes the bitmap as <external
	 * storage>/TelriVia/.Stickers/<userId>/<packageObjId>/<stickerObjectId>. Without a current user
	 * or its objectId it writes nothing and returns "", and it also returns "" when the file cannot
	 * be written.
	 */
	public String savePhoto(String packageObjId, String stickerObjectId, Bitmap sourceBitmap, Context context) {
        String imagePath = "";
        if (PFUser.getCurrentUser() != null && PFUser.getCurrentUser().getObjectId() != null) {
            String imageDirectory = "/TelriVia/.Stickers/";
            String imageName = stickerObjectId;

	        /* Create folder on external storage to store sticker images */
            File imageFileFolder = new File(Environment.getExternalStorageDirectory(), imageDirectory);
            // mkdir creates only the last directory level; the mkdirs below builds the full
            // per-package path.
            imageFileFolder.mkdir();
            

	        /* Create a .nomedia file to keep images out of the Android photo gallery */
            File noMediaFolder = new File(Environment.getExternalStorageDirectory(), "TelriVia/.nomedia");

            try {
                // createNewFile leaves an existing .nomedia file alone, and a failure is only
                // logged.
                noMediaFolder.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            File tempFile = null;

	        /* If has sourceBitmap => create full path of file saved and save it to storage */
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                FileOutputStream fOut = null;

                // The directory is split per user and per package, so the same sticker id saved by
                // different users does not collide.
                imageDirectory = imageDirectory + PFUser.getCurrentUser().getObjectId() + "/" + packageObjId;
                File f = new File(Environment.getExternalStorageDirectory() + imageDirectory);
                f.mkdirs();
                tempFile = new File(f, imageName);
                try {
                    fOut = new FileOutputStream(tempFile);

	        		/* Compress to PNG - 90 quality */
                    if (!sourceBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
                        return imagePath;
                    }
                } catch (Exception e) {
                    Log.e("Store image", "Unable to write the image to gallery", e);
                    return imagePath;
                } finally {
                    // Flushes and closes the stream on every path, including the early returns
                    // above.
                    try {
                        if (fOut != null) {
                            fOut.flush();
                            fOut.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached after a successful compress; this absolute path is what
            // updateStickerLocalImage stores.
            imagePath = tempFile.getAbsolutePath();
        }
	        
        return imagePath;
    }
}
