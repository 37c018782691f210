/*
 * Closes the status dialog and nothing more; the own buddy's state, message and presence stay as
 * they were.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

/**
 * Leaves the status as it was.
 */
class StatusCancelListener implements DialogInterface.OnClickListener {
    final ConnectionTabFragment fragment;

    StatusCancelListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
