/*
 * Listener for the delete-records dialog: only the positive button calls runDeleteRecords on the
 * parent SyncGroupList; every other button falls to default and nothing is deleted.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Runs the reset once confirmed.
 */
class ConfirmDeleteRecordsListener implements DialogInterface.OnClickListener {
    final SyncGroupList list;

    ConfirmDeleteRecordsListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                list.runDeleteRecords();

                break;

            default:
                break;
        }
    }
}
