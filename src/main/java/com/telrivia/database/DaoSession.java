/*
 * greenDAO session, created by DaoMaster, that owns one DAO for sticker packages and one for
 * stickers, both on the session's database.
 */
package com.telrivia.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the sticker package and sticker DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBStickerPackageDaoConfig;
    private final DaoConfig dBStickerDaoConfig;

    private final DBStickerPackageDao dBStickerPackageDao;
    private final DBStickerDao dBStickerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned, so this session gets its own identity scope and the shared map
        // entry stays unchanged.
        dBStickerPackageDaoConfig = daoConfigMap.get(DBStickerPackageDao.class).clone();
        dBStickerPackageDaoConfig.initIdentityScope(type);

        dBStickerDaoConfig = daoConfigMap.get(DBStickerDao.class).clone();
        dBStickerDaoConfig.initIdentityScope(type);

        dBStickerPackageDao = new DBStickerPackageDao(dBStickerPackageDaoConfig, this);
        dBStickerDao = new DBStickerDao(dBStickerDaoConfig, this);

        // Registering the DAOs lets the base session's generic methods find a DAO by entity class.
        registerDao(DBStickerPackage.class, dBStickerPackageDao);
        registerDao(DBSticker.class, dBStickerDao);
    }
    
    /**
     * Empties both identity scopes, so later loads read fresh rows instead of cached entities.
     */
    public void clear() {
        dBStickerPackageDaoConfig.getIdentityScope().clear();
        dBStickerDaoConfig.getIdentityScope().clear();
    }

    public DBStickerPackageDao getDBStickerPackageDao() {
        return dBStickerPackageDao;
    }

    public DBStickerDao getDBStickerDao() {
        return dBStickerDao;
    }

}
