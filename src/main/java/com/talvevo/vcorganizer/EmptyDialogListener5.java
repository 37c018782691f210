package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EmptyDialogListener5 implements DialogInterface.OnClickListener {
    final VCSettings settings;

    EmptyDialogListener5(VCSettings settings) {
        this.settings = settings;
    }

    /**
     * Does nothing; the dialog closes on its own after the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
