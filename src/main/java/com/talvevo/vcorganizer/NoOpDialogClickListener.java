/*
 * Dialog click listener with an empty handler, so a click runs no code of its own.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final VCEventpad eventpad;

    NoOpDialogClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(DialogInterface dialog, int item) {

    }
}
