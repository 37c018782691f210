/*
 * Applies a choice from a quick-action list to the task being edited. The action id is either 0 or
 * below for "none", or a 1-based index into the given choices. The chosen value is stored as the
 * task's list row id, the list label is updated, and the task is marked modified.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class SelectionListener implements PopupItemActionListener {
    final VCTaskdetail taskDetail;
    /**
     * Raw list whose elements are cast to SyncKey on use. Each one supplies a row id (version) and
     * a label (id).
     */
    final ArrayList choices;

    SelectionListener(VCTaskdetail taskDetail, ArrayList choices) {
        this.taskDetail = taskDetail;
        this.choices = choices;
    }

    // Choice dialog selected (Priority, Task list etc.)
    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {

        try {

            if (actionId <= 0) {
                // None selected
                taskDetail.taskItem.listRowId = actionId;
                taskDetail.listText.setText(R.string.opt_none);
                taskDetail.listText.setTag(taskDetail.taskItem.listRowId);

            } else {
                // Item selected
                taskDetail.taskItem.listRowId = ((SyncKey) choices
                        .get(actionId - 1)).version;
                taskDetail.listText.setText(((SyncKey) choices
                        .get(actionId - 1)).id);
                taskDetail.listText.setTag(taskDetail.taskItem.listRowId);
            }

            // Only reached when the update above did not throw, so a failed pick does not mark the
            // task modified.
            taskDetail.isModified = true;
            taskDetail.isTaskModified = true;

        } catch (Exception ex) {
        }
    }
}
