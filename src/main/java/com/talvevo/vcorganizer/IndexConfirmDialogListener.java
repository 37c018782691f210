/*
 * Confirmation handler bound to one reset index at construction; the positive button passes that
 * index to runReset on the settings screen, while the negative button and any other button do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class IndexConfirmDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    final int index;
    IndexConfirmDialogListener(VCSettings vcSettings, int index){
        this.settings=vcSettings;
        this.index = index;
    }


    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            settings.runReset(index);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
