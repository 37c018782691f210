package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Click listener for confirm removal of a group.
 */
class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    final SyncGroupList list;

    ConfirmRemoveListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Removal and refresh happen only on the positive button. Any other button leaves the
        // group unchanged.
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
