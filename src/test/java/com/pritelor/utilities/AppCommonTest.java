/*
 * Checks AppCommon's input rules and preference helpers against fixed examples, and checks its
 * country list read from the app context under Robolectric. Each test stands alone; the preference
 * test assumes its keys hold no value when it starts.
 */
package com.pritelor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratavan.telrivia.TestSupport;
import com.pritelor.model.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules sign-up, the settings and the phone sign-in rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppCommonTest {

    @Test
    public void userNameAndEmailFollowTheRegisterRules() {
        // "must start with '@' and not contains white space", and more than the "@"
        assertTrue(AppCommon.isValidUserName("@anna"));
        assertTrue(AppCommon.isValidUserName("@anna_1.b"));
        assertFalse(AppCommon.isValidUserName("anna"));
        // A name made of the "@" alone is rejected, so at least one character must follow it.
        assertFalse(AppCommon.isValidUserName("@"));
        assertFalse(AppCommon.isValidUserName("@an na"));
        // A tab counts as white space, just as a space does.
        assertFalse(AppCommon.isValidUserName("@anna\t"));
        // A leading space fails as well, because the name must begin with "@" itself.
        assertFalse(AppCommon.isValidUserName(" @anna"));

        assertTrue(AppCommon.isValidEmail("anna@example.com"));
        assertTrue(AppCommon.isValidEmail("anna.b+x@mail.example.org"));
        assertFalse(AppCommon.isValidEmail("anna"));
        assertFalse(AppCommon.isValidEmail("anna@"));
        // An address with nothing before the "@" is rejected, as is one with nothing after it.
        assertFalse(AppCommon.isValidEmail("@example.com"));
        assertFalse(AppCommon.isValidEmail("an na@example.com"));
    }

    @Test
    public void preferencesReadDefaultsUntilStoredValueFirst() {
        // Before anything is stored, reads fall back to false, 0 and null.
        assertFalse(AppCommon.getBoolean(Constants.keyWalkThrough));
        assertEquals(0, AppCommon.getInt(Constants.keyLifeTime));
        assertNull(AppCommon.getString(Constants.keyPasscode));

        AppCommon.storeBoolean(true, Constants.keyWalkThrough);
        AppCommon.storeInt(30, Constants.keyLifeTime);
        AppCommon.storeString("1234", Constants.keyPasscode);
        assertTrue(AppCommon.getBoolean(Constants.keyWalkThrough));
        assertEquals(30, AppCommon.getInt(Constants.keyLifeTime));
        assertEquals("1234", AppCommon.getString(Constants.keyPasscode));
        // The stored value "1234" is not a key, so looking it up as a key finds nothing.
        assertNull(AppCommon.getString("1234"));

        // Storing false overwrites the earlier true, so a flag can be switched off again.
        AppCommon.storeBoolean(false, Constants.keyWalkThrough);
        assertFalse(AppCommon.getBoolean(Constants.keyWalkThrough));
    }

    @Test
    public void countriesComeWithDialingCodesWithoutPlus() {
        List<CountryCode> countries = AppCommon.getCountries(TestSupport.context());
        // The list is expected to cover well over 200 countries, so a list that fails to load, or
        // loads only partly, fails here.
        assertTrue(countries.size() > 200);
        Map<String, CountryCode> byIso = new HashMap<String, CountryCode>();
        for (CountryCode country : countries) {
            assertFalse(country.name.trim().isEmpty());
            // Dialing codes hold only digits, with no leading "+", so callers add the plus
            // themselves.
            assertTrue(country.name + " " + country.dialingCode, country.dialingCode.matches("[0-9]+"));
            // Keyed by the two-letter country code; if a code appeared twice, the later entry
            // would replace the earlier one in this map.
            byIso.put(country.countryCode, country);
        }
        assertEquals("United States", byIso.get("US").name);
        assertEquals("1", byIso.get("US").dialingCode);
        assertEquals("44", byIso.get("GB").dialingCode);
        assertEquals("49", byIso.get("DE").dialingCode);
        assertEquals("84", byIso.get("VN").dialingCode);
        assertEquals("91", byIso.get("IN").dialingCode);
    }
}
