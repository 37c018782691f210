package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

/**
 * Does nothing on click; the dialog closes on its own.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final Preferences preferences;
    DismissDialogListener2(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {

    }
}
