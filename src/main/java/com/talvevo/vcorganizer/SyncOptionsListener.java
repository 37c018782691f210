package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Processes a click on the options list of a sync item.
 */
class SyncOptionsListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;

    SyncOptionsListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Item is the position in the options list: 0 opens items, 1 deletes items, 2 sets the
        // machine name, 3 unlinks. Errors are logged and other positions do nothing.
        switch (item) {
            case 0:
                try {
                    list.openFolderItems(false);
                } catch (Exception e) {
                    Logger.log("SyncOptionsListener Failed to open items: " + e.getMessage());
                }
                break;
            case 1:
                try {
                    list.showDeleteItemDialog();
                } catch (Exception e) {
                    Logger.log("SyncOptionsListener Failed to delete items: " + e.getMessage());
                }
                break;
            case 2:
                try {
                    list.showUpdateMachineNameDialog();
                } catch (Exception e) {
                    Logger.log("SyncOptionsListener Failed to set machine name: " + e.getMessage());
                }
                break;
            case 3:
                try {
                    list.showUnlinkDialog();
                } catch (Exception e) {
                    Logger.log("SyncOptionsListener Failed to unlink: " + e.getMessage());
                }
                break;
        }
    }
}
