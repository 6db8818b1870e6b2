package com.pritelor.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pritelor.model.CountryCode;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utility {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new SecureRandom();

    // The one progress dialog of the app
    private static ProgressDialog progressDialog;

    // region Dialogs and toasts
    /**
     * Shows the progress dialog with this message, closing the one still showing.
     */
    public static void showDialog(Activity activity, String message, boolean cancelable) {
        hideDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog; does nothing when none is showing.
     */
    public static void hideDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * The duration is given in seconds (5, 10, 30); Android knows only a short and a long toast,
     * so 10 seconds and more show the long one.
     */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration >= 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showKeyboard(EditText view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // endregion

    /**
     * A message not yet saved has no date; it is shown with the current time.
     */
    public static String getDateString(Date date, String format) {
        if (date == null) {
            date = new Date();
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    // region Base64
    /**
     * UTF-8 bytes in Base64 on one line (the result names PubNub channels).
     */
    public static String encodeBase64(String s) {
        return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
    }
    // endregion

    // region Random values
    /**
     * Letters and digits.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Four digits, "0000" to "9999".
     */
    public static String getRandom4Digits() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }
    // endregion

    // region Device
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The country of the SIM card, or null when there is none or it is not in the country list.
     */
    public static CountryCode getMobileCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm.getSimCountryIso();
        for (CountryCode country : AppCommon.getCountries(context)) {
            if (country.countryCode.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }

    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    // endregion
}
