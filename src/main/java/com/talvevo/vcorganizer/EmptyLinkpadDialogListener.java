/*
 * Dialog listener for the link pad whose onClick takes no action for any button pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EmptyLinkpadDialogListener implements DialogInterface.OnClickListener {
    final VCLinkpad linkpad;

    EmptyLinkpadDialogListener(VCLinkpad linkpad) {
        this.linkpad = linkpad;

    }

    public void onClick(DialogInterface dialog, int whichButton) {
        return;
    }
}
