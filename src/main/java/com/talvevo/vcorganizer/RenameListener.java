/*
 * Renames the group at the parent list's groupRowId to the trimmed text of the dialog's EditText,
 * then refreshes the list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener for rename item dialog
 */
class RenameListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;
    final EditText editText;

    RenameListener(SyncGroupList parent, EditText editText0) {
        list = parent;
        editText = editText0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            String sRenameTitle = editText.getText().toString().trim();

            // Text that is empty after trimming, such as "   ", changes nothing. The button
            // pressed is not checked, and any error is silently dropped.
            if ((!(AppUtils.isNullOrEmpty(sRenameTitle)))) {

                list.dataStore.renameGroup(list.groupRowId, sRenameTitle);
                list.refreshListView();

            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
