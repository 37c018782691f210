package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Sets the name shown for the machine of the chosen folder.
 */
class MachineNameListener implements DialogInterface.OnClickListener {

    final SyncGroupList list;
    final EditText editText;

    MachineNameListener(SyncGroupList parent, EditText machineName) {
        list = parent;
        editText = machineName;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        try {
            String sMachineName = editText.getText().toString().trim();
            Logger.log("machine_name:" + sMachineName);

            // Input that is only whitespace trims to empty and is ignored, so the stored name
            // stays unchanged.
            if (!AppUtils.isNullOrEmpty(sMachineName)) {

                // Applies to the machine of the folder in list.groupRowId at the time of the click.
                list.dataStore.updateMachineName(list.dataStore.loadFolder(list.groupRowId).machineRowId, sMachineName);
                list.refreshListView();
            }
        } catch (Exception e) {
            Logger.log("machine_name_error:" + e);
        }
    }
}
