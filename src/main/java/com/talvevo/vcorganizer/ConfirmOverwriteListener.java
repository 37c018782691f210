/*
 * Dialog listener that calls validateAndSave on the event pad only for the positive button. Other
 * buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmOverwriteListener implements DialogInterface.OnClickListener {

    final VCEventpad pad;

    ConfirmOverwriteListener(VCEventpad pad) {
        this.pad = pad;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                pad.validateAndSave();
                return;
        }
    }
}
