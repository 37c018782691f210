package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Listener for the "Delete group?" dialog of the sync group list, which deleteFolder opens only for
 * a group with no folders.
 */
class SyncGroupDeleteConfirmListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;

    SyncGroupDeleteConfirmListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the positive button deletes the current group. Every other button falls to default
        // and changes nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                list.dataStore.removeGroup(list.groupRowId);
                list.refreshListView();

                break;

            default:
                break;
        }
    }
}
