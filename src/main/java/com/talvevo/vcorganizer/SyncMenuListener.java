/*
 * Dispatches a click in the sync group menu dialog, by list position, to one SyncGroupList action.
 * Each call sits in its own try, so a failure is logged with text naming that action and the click
 * returns normally.
 */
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
        // Errors are logged and other positions are ignored.
        switch (item) {
            case 0:
                try {
                    // Same call as position 0 of SyncOptionsListener, but with true instead of
                    // false.
                    list.openFolderItems(true);
                } catch (Exception e) {
                    // A null exception message is logged as "null" by the string concatenation.
                    Logger.log("SyncMenuListener Failed to open items: " + e.getMessage());
                }
                break;
            case 1:
                try {
                    list.showDeleteItemDialog();
                } catch (Exception e) {
                    Logger.log("SyncMenuListener Failed to delete items: " + e.getMessage());
                }
                break;
            case 2:
                try {
                    list.deleteFolder();
                } catch (Exception e) {
                    Logger.log("SyncMenuListener Failed to delete the folder: " + e.getMessage());
                }
                break;
            case 3:
                try {
                    list.showRenameGroupDialog();
                } catch (Exception e) {
                    Logger.log("SyncMenuListener Failed to rename the group: " + e.getMessage());
                }
                break;
        }
    }
}
