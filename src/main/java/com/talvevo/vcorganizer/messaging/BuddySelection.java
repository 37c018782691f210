package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import java.util.HashMap;

/**
 * The addresses ticked in the invite dialog; the keys of selectedBuddies are the user ids to invite.
 */
class BuddySelection implements DialogInterface.OnMultiChoiceClickListener {
    final String[] addresses;
    final HashMap<String, Boolean> selectedBuddies = new HashMap<String, Boolean>();

    BuddySelection(String[] addresses) {
        this.addresses = addresses;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked)
            selectedBuddies.put(addresses[which], Boolean.TRUE);
        else
            selectedBuddies.remove(addresses[which]);
    }
}
