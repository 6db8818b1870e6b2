/*
 * One test of the name-and-password login screen reached from the setup page. It creates a user
 * and asks for a password reset with "@" plus the name, then finds the reset link in the mails
 * written to a JSON-lines outbox file. A wrong password shows an error toast and leaves no current
 * Parse user. The right password starts MainActivity and finishes the login screen. lastMailTo
 * scans the outbox.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Log in with user name and password from the setup page's "Log in", and the forgotten password mail. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    private static final File OUTBOX = new File("stubs/.state/outbox.jsonl");

    /** The last mail the Parse server's email stand-in wrote to this address, or null. */
    private static JSONObject lastMailTo(String address) throws Exception {
        List<JSONObject> mails = TestSupport.jsonLines(OUTBOX);
        // Scans from the end so the newest mail to the address wins.
        for (int i = mails.size() - 1; i >= 0; i--) {
            JSONObject mail = mails.get(i);
            if (address.equals(mail.optString("to"))) {
                return mail;
            }
        }
        return null;
    }

    @Test
    public void logsInAfterWrongPasswordAndMailsResetLink() throws Exception {
        final String name = TestSupport.unique("login");
        TestSupport.makeUser(name, "secret");
        SetupPageActivity setup = SignInScreens.setupPage();
        TestSupport.click(setup, R.id.btnPhoneLogin);
        EmailLoginActivity login = SignInScreens.opened(setup, EmailLoginActivity.class);

        // Forgot password: the user name is asked for, and a reset link goes to its email.
        TestSupport.click(login, R.id.buttonForgotPW);
        assertEquals("Enter your user name", SignInScreens.alertTitle());
        // The user name is typed with a leading "@", as in the login field and in the username
        // asserted at the end.
        SignInScreens.answer("@" + name);
        SignInScreens.waitForToast("We have sent you a link for reset password.Please check your message box");
        TestSupport.waitUntil("the reset mail", () -> lastMailTo(name + "@example.com") != null);
        String text = lastMailTo(name + "@example.com").getString("text");
        assertTrue(text, text.contains("http://127.0.0.1:1337/parse/apps/telriviaAppId/request_password_reset?token="));

        SignInScreens.type(login, R.id.edUserName, "@" + name);
        SignInScreens.type(login, R.id.edPassword, "wrong");
        TestSupport.click(login, R.id.buttonLogin);
        SignInScreens.waitForToast("Invalid username/password.");
        // A failed login leaves no signed-in Parse user.
        assertNull(ParseUser.getCurrentUser());

        SignInScreens.type(login, R.id.edPassword, "secret");
        TestSupport.click(login, R.id.buttonLogin);
        SignInScreens.started(login, MainActivity.class);
        assertEquals("@" + name, ParseUser.getCurrentUser().getUsername());
        // The login screen finishes itself after starting MainActivity.
        assertTrue(login.isFinishing());
    }
}
