package com.pritelor.parsemodels;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * A promo code made by one user and activated by others. The users who activated it are kept as
 * a list under "activatedUser", so a query for one user matches any code that user activated.
 */
@ParseClassName("PFPromoCode")
public class PFPromoCode extends ParseObject {

    public void setCode(String code) {
        put("code", code);
    }

    public void setType(String type) {
        put("type", type);
    }

    public void setActivated(boolean activated) {
        put("activated", activated);
    }

    public void setGeneratedUser(ParseUser user) {
        put("generatedUser", user);
    }

    public String getPackageId() {
        return getString("packageId");
    }

    public void setPackageId(String packageObjectId) {
        put("packageId", packageObjectId);
    }

    /**
     * Null when no user has activated the code yet.
     */
    public List<ParseUser> getActivatedUsers() {
        return getList("activatedUser");
    }

    public void setActivatedUsers(List<ParseUser> users) {
        put("activatedUser", users);
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }
}
