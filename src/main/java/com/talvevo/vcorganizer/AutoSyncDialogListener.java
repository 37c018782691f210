/*
 * Dialog click handler that holds an AutoSyncManage reference, but its onClick body is empty, so a
 * press runs no code here.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncDialogListener implements DialogInterface.OnClickListener {
    final AutoSyncManage autoSyncManage;

    AutoSyncDialogListener(AutoSyncManage autoSyncManage) {
        this.autoSyncManage = autoSyncManage;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
