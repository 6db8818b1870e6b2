/*
 * Extends the Parse user with profile fields, a device registry, image helpers and checks against
 * the signed-in user's cached lists. Registered devices are kept in one JSON string field:
 * getDevices parses it, setDevice rewrites it, and isRegisteredDevice matches this device's id
 * against it. The image URL getters fall back between the big photo and the profile image and
 * never return null. The list checks read static collections on UserManager and return false while
 * those are null.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.google.gson.Gson;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//region Parse User
public class PFUser extends ParseUser {

    // region User setter and getter
    public String getDisplayName() {
        return getString(Strings.userDisplayName);
    }

    public void setDisplayName(String displayName) {
        put(Strings.userDisplayName, displayName);
    }

    public String getPhoneNumber() {
        return getString(Strings.userPhoneNumber);
    }

    public void setPhoneNumber(String phoneNumber) {
        put(Strings.userPhoneNumber, phoneNumber);
    }

    public String getSMSCode() {
        return getString(Strings.userVerifyNumber);
    }

    public void setSMSCode(String smsCode) {
        put(Strings.userVerifyNumber, smsCode);
    }

    public boolean allowSearch() {
        return getBoolean(Strings.userAllowSearch);
    }

    public void setAllowSearch(boolean allowSearch) {
        put(Strings.userAllowSearch, allowSearch);
    }

    public String getStatus() {
        return getString(Strings.userStatus);
    }

    public void setStatus(String status) {
        put(Strings.userStatus, status);
    }

    public String getSearchName() {
        return getString(Strings.userSearchName);
    }

    public void setSearchName(String searchName) {
        put(Strings.userSearchName, searchName);
    }

    public Date getLastLogin() {
        return getDate(Strings.userLastLogin);
    }

    public void setLastLogin(Date lastLogin) {
        put(Strings.userLastLogin, lastLogin);
    }

    public void setInitialized(boolean initialized) {
        put("initialized", initialized);
    }

    public boolean initialized() {
        return getBoolean("initialized");
    }
    // endregion

    // region security
    public List<String> getDevices() {
        String devices = getString(Strings.userDevices);
        // A null or empty string means no devices and returns null, not an empty list.
        if (devices == null || devices.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        // Gson with the raw ArrayList class builds a list from the JSON array, and string entries
        // come back as String.
        return gson.fromJson(devices, ArrayList.class);
    }

    /**
     * Appends without checking for duplicates, so registering the same device twice stores it
     * twice. The change is only staged with put.
     */
    public void setDevice(String deviceName) {
        List<String> devices = this.getDevices();
        if (devices == null) {
            devices = new ArrayList<>();
        }
        devices.add(deviceName);
        Gson gson = new Gson();
        String jSon = gson.toJson(devices);
        put(Strings.userDevices, jSon);
    }

    public boolean isRegisteredDevice() {
        List<String> devices = this.getDevices();
        if (devices != null) {
            for (String device : devices) {
                // Null entries are skipped. The device id is recomputed from AppCommon.context for
                // every entry.
                if (device != null && device.equals(Utility.getDeviceId(AppCommon.context))) {
                    return true;
                }
            }
        }
        return false;
    }
    // endregion

    // region Image

    // Bigger photo
    public String getPictureUrl() {
        // Prefers the big photo, then the profile image, then an empty string.
        String picUrl = this.getBigPhoto();
        if (picUrl == null) {
            picUrl = getProfileImage();
        }
        if (picUrl == null) {
            picUrl = "";
        }
        return picUrl;
    }

    // Small picture
    public String getThumbUrl() {
        // Uses the same fallback in reverse order: profile image first, then the big photo, then
        // an empty string.
        String thumbUrl = this.getProfileImage();
        if (thumbUrl == null) {
            thumbUrl = this.getBigPhoto();
        }
        if (thumbUrl == null) {
            thumbUrl = "";
        }
        return thumbUrl;
    }

    public ParseFile getImage() {
        return getParseFile(Strings.userProfileImage);
    }

    private String getProfileImage() {
        return getParseFile(Strings.userProfileImage) != null ? getParseFile(Strings.userProfileImage).getUrl() : null;
    }

    private String getBigPhoto() {
        return getParseFile(Strings.userBigPhoto) != null ? getParseFile(Strings.userBigPhoto).getUrl() : null;
    }

    public void setBigPhoto(ParseFile bigImage) {
        put(Strings.userBigPhoto, bigImage);
    }

    public void setProfileImage(ParseFile imageFile) {
        put(Strings.userProfileImage, imageFile);
    }

    /**
     * Downloads the whole image into memory and stores it as a new ParseFile under the profile
     * image key. A malformed URL, or a failure while opening or reading, throws IOException before
     * put runs, so the field stays unchanged. An error while closing the stream is only printed.
     */
    public void setProfileImage(String imageURL) throws IOException {

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        InputStream is = null;
        URL url = new URL(imageURL);
        try {
            is = url.openStream();
            byte[] byteChunk = new byte[4096];
            int n;
            // Copies the data in 4096-byte chunks until read stops returning bytes at the end of
            // the stream.
            while ((n = is.read(byteChunk)) > 0) {
                bais.write(byteChunk, 0, n);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // The file is built from the downloaded bytes; no save is called on it here.
        ParseFile parseFile = new ParseFile(bais.toByteArray());
        put(Strings.userProfileImage, parseFile);
    }
    // endregion

    //region User on lists
    public boolean imOnPendingRequest() {
        // Compares users by object id, so a different PFUser instance for the same user still
        // matches. This user must already have an object id.
        if (UserManager.pendingRequests != null) {
            for (PFUser user : UserManager.pendingRequests) {
                if (this.getObjectId().equals(user.getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFavouriteOfLoggedUser() {
        if (UserManager.favouriteUsers != null) {
            for (String favoriteId : UserManager.favouriteUsers) {
                // favouriteUsers holds id strings rather than users, so each id is compared
                // directly.
                if (favoriteId.equals(getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLoggedUser() {
        // Requires a signed-in user, and compares ids rather than instances.
        String currentId = getCurrentUser().getObjectId();
        String checkingId = getObjectId();
        return currentId.equals(checkingId);
    }

    public boolean isFriendOfLoggedUser() {
        // Uses the same id comparison as imOnPendingRequest, over the cached friends list.
        if (UserManager.friends != null) {
            for (PFUser user : UserManager.friends) {
                if (getObjectId().equals(user.getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSocialAccount() {
        // Checks the signed-in user's links, not this instance's. Because | does not
        // short-circuit, both link checks always run.
        return ParseTwitterUtils.isLinked(PFUser.getCurrentUser()) | ParseFacebookUtils.isLinked(PFUser.getCurrentUser());
    }
    // endregion
}
//endregion
