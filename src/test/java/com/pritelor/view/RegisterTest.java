/*
 * Tests registration from the setup page. Each invalid form must show its own toast and neither
 * sign in nor leave the page. The valid form must create exactly one user row with the email and a
 * search name equal to the user name. `fill` types all four fields, and `submit` clicks Register
 * and waits for the expected toast. A user made beforehand supplies a user name and email that are
 * already in use.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register from the setup page with user name, email and password, and the form's error messages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set once the register screen opens; `fill` and `submit` both act on it.
     */
    private RegisterActivity register;

    private void fill(String userName, String email, String password, String confirm) {
        SignInScreens.type(register, R.id.edUserName, userName);
        SignInScreens.type(register, R.id.edEmail, email);
        SignInScreens.type(register, R.id.edPassword, password);
        SignInScreens.type(register, R.id.edConfirmPassword, confirm);
    }

    private void submit(String expectedToast) {
        // The toasts are cleared first, so a toast left over from an earlier submit can't meet the
        // wait. Two submits below expect the same "already in use" text.
        ShadowToast.reset();
        TestSupport.click(register, R.id.buttonRegister);
        SignInScreens.waitForToast(expectedToast);
    }

    @Test
    public void registersAndNamesEachErrorOfTheForm() throws Exception {
        String taken = TestSupport.unique("taken");
        TestSupport.makeUser(taken, "secret");
        String name = TestSupport.unique("reg");
        String email = name + "@example.com";

        SetupPageActivity setup = SignInScreens.setupPage();
        TestSupport.click(setup, R.id.btnRegister);
        register = SignInScreens.opened(setup, RegisterActivity.class);

        fill("", "", "", "");
        submit("Make sure you fill out all of the information");
        // The field puts "@" before the first key; a name without it is one whose "@" was deleted.
        EditText userName = (EditText) register.findViewById(R.id.edUserName);
        // Typing "bob" shows "@bob", so the field adds the "@" itself.
        fill("bob", email, "pw1", "pw1");
        assertEquals("@bob", userName.getText().toString());
        // Removing the first character leaves "bob", the name without "@" that the check must
        // reject.
        userName.getText().delete(0, 1);
        submit("Username is not valid, must start with '@' and not contains white space");
        fill("@" + name, "not-an-email", "pw1", "pw1");
        submit("Email is not valid");
        fill("@" + name, email, "pw1", "pw2");
        submit("Confirm password does not match");
        fill("@" + taken, email, "pw1", "pw1");
        submit("Username or email already in use");
        // Here the user name is new and the email is the one the test expects the taken account to
        // hold.
        fill("@" + name, taken + "@example.com", "pw1", "pw1");
        submit("Username or email already in use");
        // None of the rejected forms may sign in or open another screen.
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(register).getNextStartedActivity());

        fill("@" + name, email, "pw1", "pw1");
        submit("Your account has been created");
        SignInScreens.started(register, MainActivity.class);
        assertEquals("@" + name, ParseUser.getCurrentUser().getUsername());
        // Exactly one server row has this user name. Its email and `searchName` come from the
        // form.
        JSONArray rows = TestSupport.find("_User", new JSONObject().put("username", "@" + name).toString());
        assertEquals(1, rows.length());
        assertEquals(email, rows.getJSONObject(0).getString("email"));
        assertEquals("@" + name, rows.getJSONObject(0).getString("searchName"));
    }
}
