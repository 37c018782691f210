/*
 * Dialog click handler that does nothing for any button; it only holds the settings screen it
 * belongs to.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class UsbExtCancelDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    UsbExtCancelDialogListener(VCSettings settings){this.settings=settings;}
    public void onClick(DialogInterface dialog, int which) {
    }
}
