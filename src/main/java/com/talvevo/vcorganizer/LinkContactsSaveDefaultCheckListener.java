/*
 * Click listener that saves the contacts screen defaults each time the view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkContactsSaveDefaultCheckListener implements View.OnClickListener {
    final VCLinkContacts contacts;

    LinkContactsSaveDefaultCheckListener(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void onClick(View v) {
        contacts.saveDefault();
    }
}
