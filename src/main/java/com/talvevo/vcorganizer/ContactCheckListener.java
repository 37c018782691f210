/*
 * Keeps the adapter's selectedContacts map in step with one row's checkbox, keyed by the contact's
 * mobile phone number. A checked box adds an AccountInfo holding the display name and phone; an
 * unchecked box removes that key. Errors are logged and leave the map as it was.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class ContactCheckListener implements View.OnClickListener {
    final Contact contact;
    final CheckBox checkBox;
    final ContactSelectAdapter adapter;

    ContactCheckListener(ContactSelectAdapter adapter, CheckBox checkBox, Contact contact) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.log("row is click, call setChecked");
            if (this.checkBox.isChecked()) {
                // An existing key is not overwritten, so two contacts that share a phone number
                // share one entry, named after whichever was checked first.
                if (!adapter.selectedContacts.containsKey(contact.mobilePhone)) {
                    AccountInfo buddy = new AccountInfo();
                    buddy.accountName = contact.getDisplayName();
                    buddy.accountType = contact.mobilePhone;
                    adapter.selectedContacts.put(buddy.accountType, buddy);
                }
            } else {
                // Unchecking removes the entry even if a different contact with the same number
                // added it.
                if (adapter.selectedContacts.containsKey(contact.mobilePhone)) {
                    adapter.selectedContacts.remove(contact.mobilePhone);
                }
            }
        } catch (Exception e) {
            Logger.log("add/delete selected_buddies Error:" + e.getMessage());
        }
    }
}
