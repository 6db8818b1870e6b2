/*
 * Ties the sticker schema to one SQLiteDatabase. Its static helpers create or drop the tables of
 * both registered DAOs, and the OpenHelper classes call them when Android creates or upgrades the
 * database file. Once it is built on an open database, it hands out sessions that share the
 * registered DAO configs.
 */
package com.telrivia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the sticker schema: registers both DAOs and opens sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising this number makes Android call onUpgrade on existing
     * databases, and with DevOpenHelper that wipes the stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db) {
        DBStickerPackageDao.createTable(db);
        DBStickerDao.createTable(db);
    }

    public static void dropAllTables(SQLiteDatabase db) {
        DBStickerPackageDao.dropTable(db);
        DBStickerDao.dropTable(db);
    }

    /**
     * Creates the tables when the database is first opened.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }
    }

    /**
     * Drops and recreates all tables on upgrade, so stored rows are lost.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop comes first so that onCreate's CREATE TABLE IF NOT EXISTS builds the tables
            // fresh, rather than skipping tables that already exist.
            dropAllTables(db);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO must be registered here for daoConfigMap to hold its config; sessions get only the
        // DAOs that are listed.
        registerDaoClass(DBStickerPackageDao.class);
        registerDaoClass(DBStickerDao.class);
    }

    public DaoSession newSession() {
        // Session scope gives each session its own identity cache, so loading the same key twice
        // within one session can return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
