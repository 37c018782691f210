/*
 * Whatever item is clicked, sets isEditOccurrence to true, shows the pad's delete confirmation,
 * then dismisses this dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventpadConfirmClickListener implements DialogInterface.OnClickListener {

    final VCEventpad eventpad;

    EventpadConfirmClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(DialogInterface dialog, int item) {

        eventpad.isEditOccurrence = true;
        eventpad.showDeleteConfirmation();
        dialog.dismiss();

    }



}
