package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TasksDialogConfirmListener implements android.content.DialogInterface.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksDialogConfirmListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
            // Only confirming starts an account sync,
            // passing null; every other button does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                tasks.syncAccount(null);
            default:
                return;
        }
    }
}
