/*
 * Click listener that opens the email type choice dialog by calling showEmailTypeDialog on the
 * contacts screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkContactsEmailTypeClickListener implements View.OnClickListener {
    final VCLinkContacts contacts;

    LinkContactsEmailTypeClickListener(VCLinkContacts vcLinkContact) {
        this.contacts = vcLinkContact;
    }

    public void onClick(View v) {
        contacts.showEmailTypeDialog();
    }
}
