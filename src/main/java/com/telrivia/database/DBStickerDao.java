/*
 * Maps DBSticker to the DBSTICKER table for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes an entity into an insert or update statement, and readEntity fills one from a
 * cursor row. The key is the autoincrement _id, which updateKeyAfterInsert copies back into the
 * entity after an insert. The column order must match in four places: the Properties ordinals, the
 * SQL in createTable, the bind positions and the cursor offsets. Moving a column means changing
 * all four together.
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
 * DAO for table DBSTICKER. A property's ordinal is its column's position in the table, in
 * bindValues and in readEntity.
 */
public class DBStickerDao extends AbstractDao<DBSticker, Long> {

    public static final String TABLENAME = "DBSTICKER";

    public static class Properties {
        /**
         * The true argument marks the primary key; Id is the only property with it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StickerId = new Property(1, String.class, "stickerId", false, "STICKER_ID");
        public final static Property PackageId = new Property(2, String.class, "packageId", false, "PACKAGE_ID");
        public final static Property ThumbImage = new Property(3, String.class, "thumbImage", false, "THUMB_IMAGE");
        public final static Property BigImage = new Property(4, String.class, "bigImage", false, "BIG_IMAGE");
        public final static Property LocalImage = new Property(5, String.class, "localImage", false, "LOCAL_IMAGE");
        /**
         * Stored in an INTEGER column as 1 or 0, since SQLite has no boolean type.
         */
        public final static Property Downloaded = new Property(6, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(8, String.class, "userName", false, "USER_NAME");
        /**
         * Dates live in INTEGER columns as epoch milliseconds.
         */
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(10, Date.class, "updatedAt", false, "UPDATED_AT");
    }

    public DBStickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * IF NOT EXISTS makes a second call a no-op when the table is present; it never changes an
     * existing table's columns.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "STICKER_ID TEXT, " +
                "PACKAGE_ID TEXT, " +
                "THUMB_IMAGE TEXT, " +
                "BIG_IMAGE TEXT, " +
                "LOCAL_IMAGE TEXT, " +
                "DOWNLOADED INTEGER NOT NULL, " +
                "USER_ID TEXT, " +
                "USER_NAME TEXT, " +
                "CREATED_AT INTEGER, " +
                "UPDATED_AT INTEGER)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBSticker entity) {
        // The statement is reused, so old values are cleared first; a null field is then left
        // bound as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1, one above the Property ordinal: ordinal 0 goes to
            // position 1.
            stmt.bindLong(1, id);
        }
        String stickerId = entity.getStickerId();
        if (stickerId != null) {
            stmt.bindString(2, stickerId);
        }
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(3, packageId);
        }
        String thumbImage = entity.getThumbImage();
        if (thumbImage != null) {
            stmt.bindString(4, thumbImage);
        }
        String bigImage = entity.getBigImage();
        if (bigImage != null) {
            stmt.bindString(5, bigImage);
        }
        String localImage = entity.getLocalImage();
        if (localImage != null) {
            stmt.bindString(6, localImage);
        }
        // Always bound: true becomes 1 and false 0, as the NOT NULL column needs.
        stmt.bindLong(7, entity.getDownloaded() ? 1L : 0L);
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Written as getTime(): new Date(5000) is stored as 5000.
            stmt.bindLong(10, createdAt.getTime());
        }
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(11, updatedAt.getTime());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DBSticker readEntity(Cursor cursor, int offset) {
        DBSticker entity = new DBSticker();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBSticker entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStickerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBigImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No null check, since the column is NOT NULL; any non-zero value reads as true.
        entity.setDownloaded(cursor.getShort(offset + 6) != 0);
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Reverses bindValues: stored milliseconds become a new Date, and NULL stays null.
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setUpdatedAt(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
    }

    @Override
    protected Long updateKeyAfterInsert(DBSticker entity, long rowId) {
        // Copies SQLite's row id into the entity; for an INTEGER PRIMARY KEY column the row id is
        // the _id value itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DBSticker entity) {
        return entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
