/*
 * Tests the Invitation page's phone-contacts job against a fake contacts provider. The fake
 * provider holds data rows in memory and answers phone-number queries from them. Contacts are
 * inserted through the app context's ContentResolver, so the page reads them the same way it would
 * read the real address book. The test then checks the sectioned list, the search filter, the
 * confirmation dialog, and the SMS that Robolectric's SmsManager shadow records.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;
import com.pritelor.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Invitation page's Phone contacts job: the address book by last name, search, an SMS invitation. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsInviteTest {

    /** The phone's contacts provider: keeps the data rows put in and answers them by MIME type. */
    public static class AddressBook extends ContentProvider {
        /**
         * Rows are kept in insert order. `query` ignores selection and sort order, so any ordering
         * in the page comes from the app.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // `projection` sets the cursor's columns. A column that a row lacks comes back null
            // through `ContentValues.get`.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // Only the Phone content URI is answered, and only rows whose MIME type is a phone
                // number. Any other URI gets an empty cursor with the asked-for columns.
                if (uri.equals(Phone.CONTENT_URI) && Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Phone.MIMETYPE))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids are 1-based insert counts: the fourth insert returns the given URI with id 4
            // appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not used by the page, so they report no type and no
            // rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Writes one data row per number. A contact with several numbers gets several rows under the
     * same contact id.
     */
    private static void addNumber(ContentResolver resolver, long contactId, String name, String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, contactId);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        // The insert goes to the Data URI while queries come in on the Phone URI. Both reach
        // AddressBook because both use the contacts authority.
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Test
    public void listsAddressBookByLastNameSearchesAndSendsSmsAfterConfirmation() {
        // Registering the provider under the contacts authority routes the resolver's contact URIs
        // to AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = TestSupport.context().getContentResolver();
        // Carl Zed is inserted first, yet he must come last. The page sorts by last name itself,
        // since the provider returns insert order.
        addNumber(resolver, 1, "Carl Zed", "+15550104", Phone.TYPE_MOBILE);
        addNumber(resolver, 2, "Anna Lee", "+15550101", Phone.TYPE_HOME);
        // Anna Lee has home and mobile numbers under contact 2. The list shows her once, and the
        // SMS goes to the mobile number, +15550102.
        addNumber(resolver, 2, "Anna Lee", "+15550102", Phone.TYPE_MOBILE);
        addNumber(resolver, 3, "Bob Lee", "+15550103", Phone.TYPE_WORK);

        TestSupport.signIn(TestSupport.unique("ph"));
        final MainActivity main = InvitationTest.openInvitationPage();
        TestSupport.click(main, R.id.btn_phone_contact);
        TestSupport.waitUntil("the phone contacts", () -> !InvitationTest.contactRows(main).isEmpty());
        // The "L" and "Z" headers are the first letters of the last names, each placed before its
        // group.
        assertEquals(Arrays.asList("L", "Anna Lee", "Bob Lee", "Z", "Carl Zed"), InvitationTest.contactRows(main));

        EditText search = (EditText) main.getSupportFragmentManager().findFragmentByTag("FragmentContacts")
                .getView().findViewById(R.id.ed_search);
        search.setText("ann");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search "ann" leaves Anna Lee under her "L" header. Bob Lee and Carl Zed are filtered
        // out.
        assertEquals(Arrays.asList("L", "Anna Lee"), InvitationTest.contactRows(main));

        // A confirmation first; Yes sends the invitation to the mobile number.
        InvitationTest.tapContact(main, "Anna Lee");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to send an invitation to 'Anna Lee' ?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The shadow records the last text sent through the default SmsManager instead of sending
        // it.
        final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        TestSupport.waitUntil("the SMS", () -> smsManager.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = smsManager.getLastSentTextMessageParams();
        assertEquals("+15550102", sms.getDestinationAddress());
        assertEquals(Constants.kInviteSMSMessage, sms.getText());
    }
}
