/*
 * Cancel listener that TaskProgressHandler attaches to TaskAction's progress dialog. onCancel is
 * empty, so cancelling only closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskProgressCancelListener implements DialogInterface.OnCancelListener {
    
    final TaskProgressHandler handler;

    TaskProgressCancelListener(TaskProgressHandler parent) {
        handler = parent;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
