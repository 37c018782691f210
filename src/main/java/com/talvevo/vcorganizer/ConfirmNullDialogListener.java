/*
 * Confirmation handler that, on the positive button, starts a restore with a null value, a false
 * flag and a null name, unlike the list-based restore that passes true and a chosen name.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmNullDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    ConfirmNullDialogListener(VCSettings vcSettings){
        this.settings=vcSettings;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
                settings.restoreWithPassword(null,false,null);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
