package com.talvevo.vcorganizer;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts provider (ContactsContract) tables that ContactHandler and the contact
 * screens read and write, and the value checks used when a field is written to them.
 */
public class ContactsUris {
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
    public static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    public static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;

    /** A field with no value at all is not written. */
    public static boolean isEmptyValue(String value) {
        return value == null || value.length() == 0;
    }

    /** A blank value stands for a cleared field: it is written as null. */
    public static String nullIfPlaceholder(String value) {
        return (value == null || value.trim().length() == 0) ? null : value;
    }
}
