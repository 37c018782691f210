/*
 * Dialog listener for the event pad's time zone dialog whose onClick takes no action for any
 * button.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventTimeZoneDismissDialogListener implements DialogInterface.OnClickListener {
    final VCEventpad pad;

    EventTimeZoneDismissDialogListener(VCEventpad pad) {
        this.pad = pad;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        return;
    }
}
