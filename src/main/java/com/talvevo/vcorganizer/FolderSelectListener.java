package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Processes what happens when one of the folders in the folder selection list is selected.
 */
class FolderSelectListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;
    final ArrayList folders;
    final long groupId;

    FolderSelectListener(SyncGroupList parent, ArrayList folderList, long groupRowId) {
        list = parent;
        folders = folderList;
        groupId = groupRowId;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        try {

            FolderItem fi;

            // Item is the dialog position, so folders must be in the same order as the list shown.
            fi = (FolderItem) folders.get(item);
            long nParent = fi.rowId;

            long nCount = list.dataStore.countChildItems(nParent);
            // Only an empty folder may be added to a group. Otherwise a message is shown and
            // nothing is stored.
            if (nCount > 0) { // only if has no sub items
                AppUtils.showMessageDialog((Context) list, list.getString(R.string.title_select_folder), list.getString(R.string.title_cannot_add_non_empty_folder));
            } else {
                list.dataStore.addFolderToGroup(groupId, nParent);
                list.refreshListView();
            }

            // The dialog is dismissed in both branches, and on an exception, which is shown.
            dialog.dismiss();
        } catch (Exception e) {
            dialog.dismiss();
            AppUtils.showMessageDialog((Context) list, list.getString(R.string.title_select_folder), list.getString(R.string.failed));
        }
    }
}
