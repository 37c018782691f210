package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Assigned to a dialog cancel button just to let the dialog close.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;

    CancelDialogListener(SyncGroupList parent) {
        list = parent;
    }

    /**
     * The dialog closes on click whatever this listener does.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing - just let it close
    }
}
