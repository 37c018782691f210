/*
 * Dialog button handler whose onClick does nothing, so pressing that button changes no stored
 * preference.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final Preferences preferences;
    CancelDialogListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {
        // keep current settings
    }
}
