/*
 * Dialog click listener with an empty handler; every click is ignored.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int onClick) {
        // Do nothing
    }
}
