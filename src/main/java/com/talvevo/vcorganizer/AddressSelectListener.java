/*
 * Handles a pick from the host list dialog by copying the chosen host's address into the address
 * field and remembering its name for the sync.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AddressSelectListener implements DialogInterface.OnClickListener {

    final NoteSync owner;

    AddressSelectListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            owner.addressEdit.setText(owner.hostIps[which]);
            owner.lastSyncHostname = owner.hostNames[which];
        } catch (Exception e) {
            Logger.log("SelectAddress Get HostInfo Error:" + e.getMessage());
        }
    }

}
