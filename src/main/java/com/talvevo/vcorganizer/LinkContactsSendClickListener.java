/*
 * Click listener that calls sendLinks on the contacts screen when the view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkContactsSendClickListener implements View.OnClickListener {

    final VCLinkContacts contacts;

    LinkContactsSendClickListener(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void onClick(View v) {
        contacts.sendLinks();
    }
}
