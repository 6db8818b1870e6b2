/*
 * Checks that Utility's Base64 helpers round-trip text on a single line, and that Utility maps the
 * SIM country, set through Robolectric's TelephonyManager shadow, to a CountryCode.
 */
package com.pritelor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dratavan.telrivia.TestSupport;
import com.pritelor.model.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel names (Base64 of object ids) and the SIM's country for phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void base64RoundTripsOnOneLine() {
        // The cases cover empty input, one character, multi-byte UTF-8 and a 64-character value
        // whose 88-character encoding is long enough to show whether any line break is added.
        String[] values = {"", "a", "Xy12AbCdEf", "Xy12AbCdEfXy12AbCdEf_Xy12AbCdEfXy12AbCdEf_Xy12AbCdEfXy12AbCdEf_x", "Grüße 😀"};
        for (String value : values) {
            String encoded = Utility.encodeBase64(value);
            assertFalse(encoded, encoded.contains("\n"));
            assertEquals(value, Utility.decodeBase64(encoded));
        }
        // Ten bytes encode as 16 characters: three full 3-byte groups give 12 characters, and the
        // last single byte gives 4 characters ending in "==".
        assertEquals("WHkxMkFiQ2RFZg==", Utility.encodeBase64("Xy12AbCdEf"));
    }

    @Test
    public void mobileCountryCodeIsTheSimsCountry() {
        Context context = TestSupport.context();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A lowercase ISO code is enough to find the country.
        shadowOf(tm).setSimCountryIso("de");
        CountryCode country = Utility.getMobileCountryCode(context);
        assertEquals("Germany", country.name);
        assertEquals("49", country.dialingCode);

        // An empty SIM country gives null rather than a default country.
        shadowOf(tm).setSimCountryIso("");
        assertNull(Utility.getMobileCountryCode(context));
    }
}
