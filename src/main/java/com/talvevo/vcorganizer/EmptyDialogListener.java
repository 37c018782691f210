package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Empty dialog listener. Just to allow a 'close' option.
 */
class EmptyDialogListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;

    EmptyDialogListener(SyncGroupList parent) {
        list = parent;
    }

    /**
     * The button closes the dialog with no further effect.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
