package com.talvevo.vcorganizer;

import android.net.Uri;

/**
 * The legacy People provider's tables (android.provider.Contacts), which ContactHandler uses when
 * the contact API level is 1.
 */
public class LegacyContactsUris {
    public static final Uri PEOPLE_URI = Uri.parse("content://contacts/people");
    public static final Uri PHONES_URI = Uri.parse("content://contacts/phones");
    public static final Uri CONTACT_METHODS_URI = Uri.parse("content://contacts/contact_methods");
    public static final Uri ORGANIZATIONS_URI = Uri.parse("content://contacts/organizations");
    public static final Uri PHOTOS_URI = Uri.parse("content://contacts/photos");
    public static final Uri GROUP_MEMBERSHIP_URI = Uri.parse("content://contacts/groupmembership");
}
