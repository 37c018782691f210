package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Click listener for the "Unlink folder?" dialog: groupRowId holds the folder's own row id there.
 */
class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    final SyncGroupList list;

    ConfirmRemoveListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Unlinking and refresh happen only on the positive button. Any other button leaves the
        // folder in its group.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                list.dataStore.addFolderToGroup(-1, list.groupRowId); // -1: in no group, under the primary group
                list.refreshListView();

                break;

            default:
                break;
        }
    }
}
