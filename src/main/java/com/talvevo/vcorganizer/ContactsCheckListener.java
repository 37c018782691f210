/*
 * Click listener that copies the checkbox state into includeChild, then reruns the contact query
 * and saves the defaults, in that order.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsCheckListener implements View.OnClickListener {

    final VCLinkContacts contacts;

    ContactsCheckListener(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void onClick(View v) {
        contacts.includeChild = contacts.includeChildCheck.isChecked();
        contacts.startQuery(true);
        contacts.saveDefault();
    }
}
