package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.widget.EditText;

import com.dratavan.telrivia.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the sign-in tests share: the setup page, typing into fields, toasts and alerts. */
final class SignInScreens {

    private SignInScreens() {
    }

    /** The setup page; it logs the app's signing key, which an installed app always has (Robolectric gives none). */
    static SetupPageActivity setupPage() {
        shadowOf(TestSupport.context().getPackageManager()).getInternalMutablePackageInfo("com.dratavan.telrivia")
                .signatures = new Signature[]{new Signature("0102")};
        return Robolectric.buildActivity(SetupPageActivity.class).setup().get();
    }

    /** Waits until the activity starts another one and opens that one (it must be of this type). */
    static <T extends Activity> T opened(final Activity from, Class<T> type) {
        TestSupport.waitUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.next(from, type);
    }

    /** Waits until the activity starts one of this type (without opening it). */
    static void started(final Activity from, Class<?> type) {
        TestSupport.waitUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the text one key at a time, so the field's input filters see it as a keyboard gives it. */
    static void type(EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    static void type(Activity activity, int id, String text) {
        type((EditText) activity.findViewById(id), text);
    }

    static void waitForToast(final String text) {
        TestSupport.waitUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The alert on screen now. */
    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("an alert is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    static String alertTitle() {
        return String.valueOf(shadowOf(alert()).getTitle());
    }

    /** Types into the alert's own text field and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = alert();
        type((EditText) shadowOf(dialog).getView(), text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
