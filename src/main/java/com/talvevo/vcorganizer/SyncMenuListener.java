package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Handles the main sync menu - open, delete items, delete folder, rename.
 */
class SyncMenuListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;

    SyncMenuListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Positions: 0 opens items, 1 deletes items, 2 deletes the folder, 3 renames the group.
        // Errors are swallowed and other positions are ignored.
        switch (item) {
            case 0:
                try {
                    // Passes true, where SyncOptionsListener passes false for the same position.
                    list.openFolderItems(true);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    list.showDeleteItemDialog();
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    list.deleteFolder();
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    list.showRenameGroupDialog();
                } catch (Exception e) {
                }
                break;
        }
    }
}
