/*
 * Starts sticker package downloads through one shared instance: either a single package with a
 * given sticker list, or every paid package that ServiceManager returns. For each paid package, a
 * true flag is stored under its object id, and then a DownloadTask runs that reports to the
 * caller's DownloadStickerHandler.
 */
package com.telrivia.manager;

import android.content.Context;

import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFSticker;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.utilities.AppCommon;
import com.parse.ParseException;
import com.telrivia.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class StickerManager {

	private static StickerManager sharedInstance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static StickerManager get() {
		if (sharedInstance == null) {
			sharedInstance = new StickerManager();
		}

		return sharedInstance;
	}
	
	/**
	 * Returns false for any productId.
	 */
	public boolean isProductPurchased(String productId){
		return false;
	}
	
	public void downloadPackage(Context context, PFStickerPackage mPackage, List<PFSticker> stickers, 
			DownloadStickerHandler handler){
		new DownloadTask(context, mPackage, stickers, handler).execute();
	}
	
	public void downloadMyPaidPackages(final Context context, final DownloadStickerHandler handler){
		ServiceManager.getPaidStickerPackages(new ParseHandler() {
			
			@Override
			public void done(Object object, ParseException e) {
				List<PFStickerPackage> mPackages = (List<PFStickerPackage>) object;
				// A null result is treated as an empty list, so nothing is stored or downloaded.
				if(mPackages == null) mPackages = new ArrayList<PFStickerPackage>();

				for(PFStickerPackage mPackage : mPackages){
					// The flag is stored before the download starts, not after it finishes.
					AppCommon.storeBoolean(true, mPackage.getObjectId());
					// Each download fetches its sticker list itself and reports its progress and
					// completion to the caller's handler.
					new DownloadTask(context, mPackage, null, handler).execute();
				}
			}
		});
	}

	public interface DownloadStickerHandler{
		public void onProgress(int id, float progress);
		public void onCompleted();
	}
}
