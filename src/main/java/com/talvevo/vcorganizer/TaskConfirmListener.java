/*
 * Calls markAllComplete on the parent TaskAction only for the positive button of its dialog; every
 * other button falls through the switch and changes nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskConfirmListener implements DialogInterface.OnClickListener {

    final TaskAction taskAction;

    TaskConfirmListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                taskAction.markAllComplete();
                break;
        }

    }

}
