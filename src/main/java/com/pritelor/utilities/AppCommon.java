package com.pritelor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.pritelor.model.Contact;
import com.pritelor.model.CountryCode;
import com.pritelor.parsemodels.PFSharing;
import com.pritelor.view.FragmentInvitation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state and helpers. The preference methods take the VALUE first and the KEY second, and
 * reach the app's preferences through the static context, which the Application class sets.
 */
public class AppCommon {

    public static Context context;

    public static PFSharing sharingItem;

    private static final String PREFS_NAME = "TelriviaPrefs";
    private static final String COUNTRIES_FILE = "countries.txt";

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // region Preferences
    public static void storeBoolean(boolean value, String key) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * False when the key was never stored.
     */
    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void storeInt(int value, String key) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * 0 when the key was never stored.
     */
    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void storeString(String value, String key) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never stored.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }
    // endregion

    // region Validation
    /**
     * A user name starts with "@", has at least one character after it and no white space.
     */
    public static boolean isValidUserName(String userName) {
        return userName.startsWith("@") && userName.length() > 1 && !userName.matches(".*\\s.*");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    // endregion

    // region Images
    /**
     * Scales the source so it covers newWidth x newHeight, then crops the centre.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] bitmapToByteArray(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
    // endregion

    // region Countries and contacts
    /**
     * Every country from the asset countries.txt, one "ISO;dialing code;name" a line. The dialing
     * code has no "+". The list is a new ArrayList, so callers may sort it.
     */
    public static List<CountryCode> getCountries(Context context) {
        List<CountryCode> countries = new ArrayList<CountryCode>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(COUNTRIES_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";");
                if (parts.length < 3) {
                    continue;
                }
                CountryCode country = new CountryCode();
                country.countryCode = parts[0];
                country.dialingCode = parts[1];
                country.name = parts[2];
                countries.add(country);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * The address book's contacts that have a phone number, one Contact per person with its
     * mobile, home, work and other numbers. Reads ContactsContract, so it needs READ_CONTACTS;
     * call it off the UI thread.
     */
    public static List<Contact> getDeviceContacts() {
        Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE};
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A provider may answer null instead of an empty cursor.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.name = cursor.getString(1);
                    contact.type = FragmentInvitation.InviteType.kPhone;
                    contacts.put(id, contact);
                }
                String number = cursor.getString(2);
                switch (cursor.getInt(3)) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        contact.mobilePhone = number;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        contact.homePhone = number;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        contact.workPhone = number;
                        break;
                    default:
                        contact.otherPhone = number;
                        break;
                }
            }
            cursor.close();
        }
        return new ArrayList<Contact>(contacts.values());
    }
    // endregion
}
