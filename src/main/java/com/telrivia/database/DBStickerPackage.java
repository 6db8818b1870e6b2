/*
 * A plain mutable holder for one sticker package row. Each field has one getter and one setter,
 * and nothing is checked or copied, so the Date objects passed in and handed out are shared with
 * the caller. DBStickerPackageDao reads and writes these fields in the order of its Properties
 * ordinals, so a field added here also needs a column, a bind and a read there.
 */
package com.telrivia.database;

import java.util.Date;

/**
 * A sticker package as stored for a user. Rows are keyed by id; packageId is the Parse objectId.
 */
public class DBStickerPackage {

    /**
     * Null on a new object. When the DAO inserts with a null id it binds nothing for the key, so
     * SQLite assigns one, and updateKeyAfterInsert then writes that row id back here.
     */
    private Long id;
    private String packageId;
    private String name;
    /**
     * Held as text and stored in a TEXT column, so nothing here parses it or checks that it is a
     * number.
     */
    private String price;
    private String thumbImage;
    private String information;
    private String userId;
    private String userName;
    private String iOSIdentifer;
    private String androidIdentifier;
    /**
     * A primitive, so a new object starts as false and this can never be null; the DAO stores it
     * as 1 or 0 in a NOT NULL column.
     */
    private boolean downloaded;
    /**
     * May be null. When set, the DAO stores it as epoch milliseconds and reads it back as a new
     * Date object.
     */
    private Date createdAt;
    private Date updatedAt;

    public DBStickerPackage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIOSIdentifer() {
        return iOSIdentifer;
    }

    public void setIOSIdentifer(String iOSIdentifer) {
        this.iOSIdentifer = iOSIdentifer;
    }

    public String getAndroidIdentifier() {
        return androidIdentifier;
    }

    public void setAndroidIdentifier(String androidIdentifier) {
        this.androidIdentifier = androidIdentifier;
    }

    /**
     * The DAO calls this getter by this name when it binds the DOWNLOADED column.
     */
    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
