/*
 * Records a purchase: which package a user bought and the store identifier for each platform. The
 * class has only setters, so its fields are written but never read back through it.
 */
package com.pritelor.parsemodels;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("PFPurchased")
public class PFPurchased extends ParseObject {

    public void setPackageId(String packageId) {
        put("packageId", packageId);
    }

    public void setPurchasedUser(ParseUser user) {
        put("purchasedUser", user);
    }

    public void setIOSIdentifier(String iden) {
        put("iOSIdentifier", iden);
    }

    public void setAndroidIdentifier(String iden) {
        put("androidIdentifier", iden);
    }

}
