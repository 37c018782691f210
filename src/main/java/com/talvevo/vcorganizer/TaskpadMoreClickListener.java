package com.talvevo.vcorganizer;

import android.view.View;

/**
 * In link selection mode the button saves: the selected tasks are returned to the caller.
 * Otherwise it opens the multi-select actions of the list shown.
 */
class TaskpadMoreClickListener implements View.OnClickListener {
    final VCTaskpad taskpad;

    TaskpadMoreClickListener(VCTaskpad taskpad) {
        this.taskpad = taskpad;
    }

    @Override
    public void onClick(View v) {
        try {
            if (taskpad.selectLink) {
                taskpad.returnSelectedTasks(-1L);
            } else if (taskpad.isGroupedView()) {
                taskpad.groupAdapter.showMultiSelectMenu();
            } else {
                taskpad.listAdapter.showActionMenu();
            }
        } catch (Exception e) {
            Logger.log("TaskpadMore Error:" + e.getMessage());
        }
    }
}
