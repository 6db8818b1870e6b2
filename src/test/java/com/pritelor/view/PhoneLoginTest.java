/*
 * Tests phone-number sign-in from the setup page. The test picks a country, confirms the number,
 * and reads the SMS code from the server's SentSMS rows. It then enters that code with a name.
 * `askForCode` walks setup, phone and country screens and returns the code screen. `close`
 * forwards the country picker's result by hand, and `enterCode` finishes on the main screen. A
 * second pass with the same number, after logging out, must get the same code by SMS and sign in
 * to the same account.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;
import com.pritelor.parsemodels.PFUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in with a phone number: country, SMS code, name; a known number gets its code again. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /** From the setup page: picks Iceland, enters the number, confirms it; returns the code page. */
    private static VerifySMSActivity askForCode(SetupPageActivity setup, String number) {
        TestSupport.click(setup, R.id.btnPhoneNumberLogin);
        PhoneLoginActivity phone = SignInScreens.opened(setup, PhoneLoginActivity.class);

        TestSupport.click(phone, R.id.ed_countrycode);
        CountriesActivity countries = SignInScreens.opened(phone, CountriesActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.lv_contact);
        search(countries, "united");
        // Position 3 is United States, after the "U" header and two other entries. Picking it
        // first means Iceland must replace an earlier choice.
        list.performItemClick(null, 3, 0); // United States, after the "U" header and two others
        search(countries, "Iceland");
        assertEquals(2, list.getAdapter().getCount()); // the "I" header and Iceland
        // Position 1 is Iceland, just after its "I" header.
        list.performItemClick(null, 1, 0);
        close(phone, countries);
        assertEquals("Iceland (+354)", ((EditText) phone.findViewById(R.id.ed_countrycode)).getText().toString());
        // Opened again and left without a pick, the picker keeps Iceland.
        TestSupport.click(phone, R.id.ed_countrycode);
        close(phone, SignInScreens.opened(phone, CountriesActivity.class));

        SignInScreens.type(phone, R.id.ed_phone_number, number);
        TestSupport.click(phone, R.id.btn_continue);
        // The confirmation shows +354 from the picked country and the number as typed.
        assertEquals("Is (+354 " + number + ") your phone number?", shadowOf(SignInScreens.alert()).getMessage().toString());
        SignInScreens.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return SignInScreens.opened(phone, VerifySMSActivity.class);
    }

    private static void search(CountriesActivity countries, String text) {
        EditText search = (EditText) countries.findViewById(R.id.ed_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void close(PhoneLoginActivity phone, CountriesActivity countries) {
        // Back finishes the picker. Its result code and data are then handed to the phone screen
        // by hand, matched to the picker's own start intent.
        TestSupport.click(countries, R.id.btn_back);
        shadowOf(phone).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
    }

    /** The codes of the SMS sent to the number, oldest first. */
    private static String[] sentCodes(String phoneNumber) throws Exception {
        JSONArray rows = TestSupport.find("SentSMS", new JSONObject().put("phoneNumber", phoneNumber).toString());
        String[] codes = new String[rows.length()];
        for (int i = 0; i < codes.length; i++) {
            String message = rows.getJSONObject(i).getString("message");
            // Each message is the fixed prefix followed by the code, so cutting the prefix off
            // leaves the code alone.
            codes[i] = message.substring("Your TelriVia verification code is ".length());
        }
        return codes;
    }

    private static void enterCode(VerifySMSActivity verify, String code, String name) {
        SignInScreens.type(verify, R.id.ed_code_number, code);
        SignInScreens.type(verify, R.id.ed_full_name, name);
        TestSupport.click(verify, R.id.btn_continue);
        // Checks that the code screen went on to the main screen.
        SignInScreens.started(verify, MainActivity.class);
    }

    @Test
    public void signsInWithSmsCodeAndAgainWithTheSameNumber() throws Exception {
        // A random 9-digit number, zero-padded. For example, 0.0123 × 1e9 gives 12300000, which is
        // written as "012300000". Each run then uses a number the server has most likely not seen.
        String number = String.format("%09d", (long) (Math.random() * 1e9));
        // The +354 prefix matches the Iceland pick, and rows in SentSMS are stored under this full
        // form.
        final String phoneNumber = "+354" + number;
        SetupPageActivity setup = SignInScreens.setupPage();

        VerifySMSActivity verify = askForCode(setup, number);
        String code = sentCodes(phoneNumber)[0];
        // The code the server sends has four characters.
        assertEquals(4, code.length());
        enterCode(verify, code, "Pia Phone");
        PFUser user = (PFUser) ParseUser.getCurrentUser();
        assertEquals(phoneNumber, user.getPhoneNumber());
        assertEquals("Pia Phone", user.getDisplayName());
        String userId = user.getObjectId();

        // The number is known now: the same code is sent again and verifying signs in that account.
        ParseUser.logOut();
        verify = askForCode(setup, number);
        // The second SMS is saved some time after the confirmation, so the test waits for it
        // before reading.
        TestSupport.waitUntil("a second SMS", () -> sentCodes(phoneNumber).length == 2);
        assertEquals(code, sentCodes(phoneNumber)[1]);
        enterCode(verify, code, "Pia Phone");
        // The same object id means the account was reused, not created a second time.
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
    }
}
