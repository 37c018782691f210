/*
 * Dialog listener for the event pad whose onClick returns without acting for every button.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventAlertEmptyDialogListener implements DialogInterface.OnClickListener {
    final VCEventpad pad;

    EventAlertEmptyDialogListener(VCEventpad pad) {
        this.pad = pad;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        return;
    }
}
