/*
 * Downloads several sticker packages one after another by running a DownloadTask for each and
 * waiting for it to finish. The caller's handler is notified once, on the main thread, after all
 * of them are done. Each inner task gets a null sticker list, so it fetches its own list.
 */
package com.telrivia.download;

import android.content.Context;
import android.os.AsyncTask;

import com.pritelor.parsemodels.PFStickerPackage;
import com.telrivia.manager.StickerManager;

import java.util.List;

public class DownloadMultiplesPackagesTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "DownloadTask";
	public static final int TIME_OUT = 30000;
	
	List<PFStickerPackage> mPackages;
	private StickerManager.DownloadStickerHandler mListener;
	private Context mContext;
	private boolean done = false;
	
	@Override
	protected void onPreExecute() {
	}
	
	public DownloadMultiplesPackagesTask(Context context, List<PFStickerPackage> sPackages, StickerManager.DownloadStickerHandler handler) {
		mPackages = sPackages;
		mContext = context;
		mListener = handler;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// A null list does no work, but onPostExecute still reports completion.
		if(mPackages != null) {
			for(final PFStickerPackage sPackage : mPackages) {
				// The inner handler ignores progress, so the caller gets no per-sticker updates,
				// only the final completion.
				DownloadTask task = new DownloadTask(mContext, sPackage, null, new StickerManager.DownloadStickerHandler() {
					@Override
					public void onProgress(int progress, float max) {
						
					}

					@Override
					public void onCompleted() {
						done = true;
					}
				});
				
				// Runs on the pool, not behind this task on the serial executor, and is waited for, so
				// mListener.onCompleted comes after every package download has finished.
				try {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
				} catch (Exception e) {
					// A failed or interrupted wait is only logged, and the loop moves on to the
					// next package.
					e.printStackTrace();
				}
				done = false;
			}
		}
        return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread after doInBackground returns, whatever the individual downloads
		// did.
		if(mListener != null) {
			mListener.onCompleted();
		}
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
	}
	
}
