/*
 * Keeps one shared greenDAO session over a local SQLite database and mirrors fetched sticker
 * packages and stickers into rows owned by the current PFUser. setContext must run before any
 * other method, because it opens the database and creates the session that every query and write
 * uses. The add methods load the user's existing rows once, match each incoming item by object id
 * with the linear lookup helpers, and then update the match or insert a new row marked not
 * downloaded. Download state is written with updateStickerLocalImage and updatePackageDownloaded,
 * and read back with isPackageDownloaded.
 */
package com.telrivia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritelor.parsemodels.PFSticker;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.parsemodels.PFUser;

import de.greenrobot.dao.query.Query;

import java.util.Iterator;
import java.util.List;

public class DBManager {
	/**
	 * Created on the first get(); it has no session until setContext runs.
	 */
	private static DBManager sharedInstance;

	private Context mContext;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private Cursor cursor;
	
	/**
	 * Returns the single instance and creates it on the first call only.
	 */
	public static DBManager get() {
		if (sharedInstance == null) {
			sharedInstance = new DBManager();
		}
		return sharedInstance;
	}
	
	/**
	 * Opens the "telrivia-db" database writable and starts a new session. Each call replaces the
	 * previous db, master and session.
	 */
	private void baseInit() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "telrivia-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}

	/**
	 * daoSession stays null until this runs. A second call reopens the database and replaces the
	 * session.
	 */
	public void setContext(Context context) {
		mContext = context;
		baseInit();
	}
	
	/**
	 * Upserts packages for the current user, and a null or empty list does nothing. For example,
	 * if the incoming packages are A and B and only A is stored, A is updated and keeps its
	 * downloaded flag, while B is inserted with downloaded false.
	 */
	public void addStickerPackages(List<PFStickerPackage> packages) {
		if (packages != null && packages.size() > 0) {
			boolean update;

			DBStickerPackageDao packageDao = daoSession.getDBStickerPackageDao();
			// Loaded once before the loop and not refreshed, so a list that holds the same
			// objectId twice inserts two rows.
			List<DBStickerPackage> dbPackages = getStickerPackages();

			for (PFStickerPackage pPkage : packages) {
				update = true;
				DBStickerPackage dbPackage = getDBStickerPackage(pPkage.getObjectId(), dbPackages);
				if (dbPackage == null) {
					dbPackage = new DBStickerPackage();
					dbPackage.setDownloaded(false);
					update = false;
				}

				dbPackage.setCreatedAt(pPkage.getCreatedAt());
				dbPackage.setUpdatedAt(pPkage.getUpdatedAt());
				dbPackage.setInformation(pPkage.getInformation());
				dbPackage.setName(pPkage.getName());
				dbPackage.setPrice(pPkage.getPrice());
				dbPackage.setThumbImage(pPkage.getThumbImage());
				dbPackage.setPackageId(pPkage.getObjectId());
				// The owner fields match the UserId filter in getStickerPackages, so the row is
				// found on later calls.
				dbPackage.setUserId(PFUser.getCurrentUser().getObjectId());
				dbPackage.setUserName(PFUser.getCurrentUser().getUsername());
				dbPackage.setIOSIdentifer(pPkage.iOSIdentifier());
				dbPackage.setAndroidIdentifier(pPkage.androidIdentifier());

				if (update) {
					packageDao.update(dbPackage);
				} else {
					packageDao.insert(dbPackage);
				}
			}
		}
	}
	
	/**
	 * Same upsert for the stickers of one package. New rows get downloaded false and an empty
	 * localImage, so DownloadTask treats them as not yet saved.
	 */
	public void addStickers(List<PFSticker> stickers, String packageId) {
		if (stickers != null && stickers.size() > 0) {
			boolean update;

			DBStickerDao stickerDAO = daoSession.getDBStickerDao();
			List<DBSticker> dbStickers = getStickers(packageId);

			for (PFSticker sticker : stickers) {
				update = true;
				DBSticker dbSticker = getDBSticker(sticker.getObjectId(), dbStickers);
				if (dbSticker == null) {
					dbSticker = new DBSticker();
					dbSticker.setDownloaded(false);
					dbSticker.setLocalImage("");
					update = false;
				}

				dbSticker.setCreatedAt(sticker.getCreatedAt());
				dbSticker.setUpdatedAt(sticker.getUpdatedAt());
				dbSticker.setPackageId(packageId);
				dbSticker.setStickerId(sticker.getObjectId());
				
				// A URL is only overwritten when the file is present, so an updated row keeps its
				// earlier URL when the file is missing.
				if (sticker.getThumbImage() != null) {
					dbSticker.setThumbImage(sticker.getThumbImage().getUrl());
				}
				if(sticker.getBigImage() != null) {
					dbSticker.setBigImage(sticker.getBigImage().getUrl());
				}
				
				dbSticker.setUserId(PFUser.getCurrentUser().getObjectId());
				dbSticker.setUserName(PFUser.getCurrentUser().getUsername());
				
				if (update) {
					stickerDAO.update(dbSticker);
				} else {
					stickerDAO.insert(dbSticker);
				}
			}
		}
	}
	
	/**
	 * Returns every package row whose UserId is the current user's objectId; the list may be
	 * empty.
	 */
	public List<DBStickerPackage> getStickerPackages() {
		DBStickerPackageDao packageDao = daoSession.getDBStickerPackageDao();	
		Query<DBStickerPackage> query = packageDao.queryBuilder()
				.where(DBStickerPackageDao.Properties.UserId.eq(PFUser.getCurrentUser().getObjectId()))
				.build();
		
		return query.list();
	}
	
	/**
	 * The two where calls are combined with AND, so only this package's stickers for the current
	 * user are returned.
	 */
	public List<DBSticker> getStickers(String packageId) {
		DBStickerDao stickerDAO = daoSession.getDBStickerDao();
		Query<DBSticker> query = stickerDAO.queryBuilder()
				.where(DBStickerDao.Properties.PackageId.eq(packageId))
				.where(DBStickerDao.Properties.UserId.eq(PFUser.getCurrentUser().getObjectId()))
				.build();
		
		return query.list();
	}
	
	/**
	 * Returns the first row whose packageId equals the argument, or null. Rows with a null
	 * packageId are skipped, and the argument must be non-null because equals is called on it.
	 */
	public DBStickerPackage getDBStickerPackage(String packageId, List<DBStickerPackage> packages) {
		
		for (DBStickerPackage dbsp : packages) {
			if (dbsp.getPackageId() != null) {
				if (packageId.equals(dbsp.getPackageId())) {
					return dbsp;
				}
			}
		}
		return null;
	}
	
	public DBSticker getDBSticker(String stickerId, List<DBSticker> stickers) {
		for (DBSticker sticker : stickers) {
			if (sticker.getStickerId() != null) {
				if(stickerId.equals(sticker.getStickerId()))
					return sticker;
			}
		}
		return null;
	}

	/**
	 * update targets the entity's key, so the sticker must be a row already loaded from this
	 * session.
	 */
	public void updateStickerLocalImage(DBSticker sticker, String localImage) {
		DBStickerDao stickerDAO = daoSession.getDBStickerDao();
		
		sticker.setDownloaded(true);
		sticker.setLocalImage(localImage);
		stickerDAO.update(sticker);
	}
	
	/**
	 * The package must already be stored for the current user, as DownloadTask does before it
	 * downloads.
	 */
	public void updatePackageDownloaded(String packageId) {
		List<DBStickerPackage> packages = getStickerPackages();
		DBStickerPackage dbPackage = getDBStickerPackage(packageId, packages);
		dbPackage.setDownloaded(true);
		
		DBStickerPackageDao packageDao = daoSession.getDBStickerPackageDao();
		packageDao.update(dbPackage);
	}
	
	public boolean isPackageDownloaded(String packageId) {
		List<DBStickerPackage> packages = getStickerPackages();
		DBStickerPackage dbPackage = getDBStickerPackage(packageId, packages);
		// A package with no row counts as not downloaded.
		return dbPackage != null ? dbPackage.getDownloaded() : false;
	}
}
