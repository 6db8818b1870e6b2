/*
 * Plain data object for one stored sticker, with a getter and setter per field that DBStickerDao
 * uses column by column, and Gson conversion to and from a JSON string. The id stays null until an
 * insert through DBStickerDao sets it from the new row id.
 */
package com.telrivia.database;

import com.google.gson.Gson;

import java.util.Date;

/**
 * One sticker of a package as stored for a user. Rows are keyed by id; stickerId is the Parse
 * objectId.
 */
public class DBSticker {

    /**
     * Boxed so it can be null, in which case the DAO leaves _id unbound and SQLite assigns one.
     */
    private Long id;
    private String stickerId;
    private String packageId;
    private String thumbImage;
    private String bigImage;
    private String localImage;
    /**
     * Primitive, so it defaults to false and never holds null, matching its NOT NULL column.
     */
    private boolean downloaded;
    private String userId;
    private String userName;
    /**
     * Both dates are stored by the DAO as epoch milliseconds.
     */
    private Date createdAt;
    private Date updatedAt;

    /**
     * readEntity(Cursor, int) in the DAO creates entities through this constructor before filling
     * them.
     */
    public DBSticker() {
    }

    /**
     * Written as the "selected_sticker" extra and read back with fromJson.
     */
    public String toJson() {
        // Uses the Java field names as JSON keys; Gson's default output leaves null fields out.
        return new Gson().toJson(this);
    }

    public static DBSticker fromJson(String json) {
        // Fields missing from the JSON keep the values that a new DBSticker starts with.
        return new Gson().fromJson(json, DBSticker.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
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
