/*
 * Holds a phone number and its verification code. The getters read the literal keys "phoneNumber"
 * and "verificationCode", while the setters write keys taken from Strings.
 */
package com.pritelor.parsemodels;

import com.pritelor.utilities.Strings;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PFVerification")
public class PFVerification extends ParseObject {
    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    public void setPhoneNumber(String phone) {
        put(Strings.verificationPhone, phone);
    }

    public String getSMSCode() {
        return getString("verificationCode");
    }

    public void setCode(String code) {
        put(Strings.verificationCode, code);
    }
}
