package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Empty dialog handler: pressing any button changes no state.
 */
class CancelDialogListener3 implements DialogInterface.OnClickListener {
    final VCSettings settings;
    CancelDialogListener3(VCSettings settings){this.settings=settings;}
    public void onClick(DialogInterface dialog, int which) {
    }
}
