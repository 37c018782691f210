/*
 * Answers the encryption confirmation dialog. The positive button hands the value and name stored
 * at construction to toggleEncryption, the negative button leaves encryption unchanged, and any
 * other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.CheckBox;

class EncryptionConfirmDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final String value;
    final String name;
    EncryptionConfirmDialogListener(VCSettings settings, String value, String name){
        this.settings=settings;
        this.value=value;
        this.name=name;
    }
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // value and name come unchanged from the constructor.
            settings.toggleEncryption(value,name);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Cancelling puts encryptCheck back in line with the current state: checked only when
            // encryptionMode is 1.
            settings.encryptCheck.setChecked(AppUtils.encryptionMode==1);
            break;
        }
    }
}
