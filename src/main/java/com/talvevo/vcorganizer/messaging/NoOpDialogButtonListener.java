/*
 * Dialog click listener whose handler does nothing for any button.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

final class NoOpDialogButtonListener implements DialogInterface.OnClickListener {
    NoOpDialogButtonListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int onClick) {
        // Do nothing
    }
}
