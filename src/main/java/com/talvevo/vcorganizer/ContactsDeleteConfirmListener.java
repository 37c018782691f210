/*
 * Confirmation dialog listener: the positive button calls deleteItem on the contacts screen, and
 * any other button returns without acting.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactsDeleteConfirmListener implements DialogInterface.OnClickListener {
    final VCLinkContacts contacts;

    ContactsDeleteConfirmListener(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                contacts.deleteItem();
                return;
        }
    }
}
