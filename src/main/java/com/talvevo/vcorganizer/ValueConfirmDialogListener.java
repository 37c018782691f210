/*
 * Confirmation handler holding a value given at construction. The positive button passes that
 * value to restoreWithPassword with the false flag and a null name, while other buttons do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ValueConfirmDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    final String value;
    ValueConfirmDialogListener(VCSettings vcSettings, String value){
        this.settings=vcSettings;
        this.value=value;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            settings.restoreWithPassword(value,false,null);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
