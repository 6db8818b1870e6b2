/*
 * Maps DBStickerPackage objects to rows of one SQLite table for greenDAO's AbstractDao, which
 * calls these overrides to bind, read and key entities. Each property's ordinal n is used three
 * ways: it is the column's position in createTable, the 1-based bind index n+1 in bindValues, and
 * the cursor position offset+n in readEntity. For example, Downloaded has ordinal 10, so it is
 * bound at index 11 and read at offset+10. These three orders must stay in step; if one shifts,
 * values land in the wrong fields. Nulls in every column except DOWNLOADED are kept as SQL NULL
 * and read back as Java null.
 */
package com.telrivia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table DBSTICKER_PACKAGE. A property's ordinal is its column's position in the table, in
 * bindValues and in readEntity.
 */
public class DBStickerPackageDao extends AbstractDao<DBStickerPackage, Long> {

    public static final String TABLENAME = "DBSTICKER_PACKAGE";

    /**
     * The ordinal, Java type, field name, primary-key flag and column name of each column. Only Id
     * is marked as the key, and it maps to SQLite's "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageId = new Property(1, String.class, "packageId", false, "PACKAGE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Price = new Property(3, String.class, "price", false, "PRICE");
        public final static Property ThumbImage = new Property(4, String.class, "thumbImage", false, "THUMB_IMAGE");
        public final static Property Information = new Property(5, String.class, "information", false, "INFORMATION");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
        public final static Property IOSIdentifer = new Property(8, String.class, "iOSIdentifer", false, "IOS_IDENTIFER");
        public final static Property AndroidIdentifier = new Property(9, String.class, "androidIdentifier", false, "ANDROID_IDENTIFIER");
        public final static Property Downloaded = new Property(10, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property CreatedAt = new Property(11, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(12, Date.class, "updatedAt", false, "UPDATED_AT");
    }

    public DBStickerPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * "IF NOT EXISTS" lets this run again on a database that already has the table without raising
     * an error. The AUTOINCREMENT key is what lets an insert with no bound id get a fresh row id.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "PACKAGE_ID TEXT, " +
                "NAME TEXT, " +
                "PRICE TEXT, " +
                "THUMB_IMAGE TEXT, " +
                "INFORMATION TEXT, " +
                "USER_ID TEXT, " +
                "USER_NAME TEXT, " +
                "IOS_IDENTIFER TEXT, " +
                "ANDROID_IDENTIFIER TEXT, " +
                "DOWNLOADED INTEGER NOT NULL, " +
                "CREATED_AT INTEGER, " +
                "UPDATED_AT INTEGER)");
    }

    /**
     * Removes the table together with all its rows; "IF EXISTS" keeps this from raising an error
     * when there is no table.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBStickerPackage entity) {
        // The statement can be reused across entities, and null fields below are skipped rather
        // than bound. Without this clear, a null field would keep the value bound for the previous
        // entity instead of becoming NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so it is NULL, and the AUTOINCREMENT key picks the
        // id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(2, packageId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(4, price);
        }
        String thumbImage = entity.getThumbImage();
        if (thumbImage != null) {
            stmt.bindString(5, thumbImage);
        }
        String information = entity.getInformation();
        if (information != null) {
            stmt.bindString(6, information);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
        String iOSIdentifer = entity.getIOSIdentifer();
        if (iOSIdentifer != null) {
            stmt.bindString(9, iOSIdentifer);
        }
        String androidIdentifier = entity.getAndroidIdentifier();
        if (androidIdentifier != null) {
            stmt.bindString(10, androidIdentifier);
        }
        // This is bound without a null check because the column is NOT NULL: true becomes 1 and
        // false becomes 0.
        stmt.bindLong(11, entity.getDownloaded() ? 1L : 0L);
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds since the epoch; for example, new Date(0) is stored as 0.
            stmt.bindLong(12, createdAt.getTime());
        }
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, which starts at
        // offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DBStickerPackage readEntity(Cursor cursor, int offset) {
        DBStickerPackage entity = new DBStickerPackage();
        // Delegates to the overload below, so both read paths fill fields the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBStickerPackage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInformation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIOSIdentifer(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAndroidIdentifier(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // There is no isNull check here because the column is NOT NULL; any nonzero value reads
        // back as true.
        entity.setDownloaded(cursor.getShort(offset + 10) != 0);
        // Turns the stored milliseconds back into a new Date; a NULL column gives a null field.
        entity.setCreatedAt(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
    }

    @Override
    protected Long updateKeyAfterInsert(DBStickerPackage entity, long rowId) {
        // Called after an insert with the row id that SQLite assigned, so the caller's object then
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DBStickerPackage entity) {
        return entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated through this DAO.
        return true;
    }

}
