/*
 * Records that one user marked another as a favorite. Both users are stored as plain id strings
 * rather than pointers, under the from-user and to-user keys from Strings.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PFFavorite")
public class PFFavorite extends ParseObject {
    public String getUserId() {
        return getString(Strings.favoriteFromUser);
    }

    public void setUserId(String userId) {
        put(Strings.favoriteFromUser, userId);
    }

    public String getFavoriteUserId() {
        return getString(Strings.favoriteToUser);
    }

    public void setFavoriteUserId(String userId) {
        put(Strings.favoriteToUser, userId);
    }
}
