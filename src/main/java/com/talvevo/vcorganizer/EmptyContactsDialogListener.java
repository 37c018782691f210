/*
 * Dialog listener for the contacts screen whose onClick takes no action for any button pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EmptyContactsDialogListener implements DialogInterface.OnClickListener {
    final VCLinkContacts contacts;

    EmptyContactsDialogListener(VCLinkContacts contact) {
        this.contacts = contact;

    }

    public void onClick(DialogInterface dialog, int whichButton) {
        return;
    }
}
