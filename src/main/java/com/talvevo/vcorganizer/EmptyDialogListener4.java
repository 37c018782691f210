package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EmptyDialogListener4 implements DialogInterface.OnClickListener {
    final VCEventpad pad;

    EmptyDialogListener4(VCEventpad pad) {
        this.pad = pad;
    }

    /**
     * Ignores every button, and the pad reference is held but not read here.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        return;
    }
}
