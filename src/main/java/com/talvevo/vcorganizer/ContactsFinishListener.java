/*
 * Click listener that closes the contacts screen by calling finish on it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsFinishListener implements View.OnClickListener {
    final VCLinkContacts contacts;

    ContactsFinishListener(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void onClick(View v) {
        contacts.finish();
    }
}
