/*
 * Dispatches task quick-action ids: 1 shares the task and 2 shares its reloaded display text. Id 3
 * opens the send dialog, 4 shows send options with the item's share mode, 6 picks users, and 5
 * edits the comment. Unknown ids do nothing, and exceptions are logged together with the id.
 */
package com.talvevo.vcorganizer;

import android.util.Log;

import com.talvevo.vcorganizer.messaging.MessageHelper;

class ContentTaskActionListener implements PopupItemActionListener {
    final ContentTask task;

    ContentTaskActionListener(ContentTask task) {
        this.task = task;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        try {
            int id = actionId;
            if (id == 1) {
                task.shareTask();
            }
            if (id == 2) {
                // Shares text from a fresh TaskItem loaded after selecting this task's row, not
                // from task.item.
                task.database.selectRow("tasks", task.taskId);
                TaskItem t = new TaskItem();
                task.database.loadTask(t, true);
                AppUtils.shareText(task.getActivity(), t.toDisplayText(task.getActivity()), task.shareInfo, "tasks", null);
            }
            if (id == 3) {
                task.showSendDialog();
            }
            if (id == 4) {
                MessageHelper.showSendOptions(task.database, 3, task.item.rowId, task.item.shareMode);
            }
            if (id == 6) {
                MessageHelper.showSelectUsersDialog(task.database, 3, task.item.rowId, 3);
            }
            if (id == 5) {
                MessageHelper.openEditComment(task.getActivity(), 3, task.item.rowId);
            }
        } catch (Exception ex) {
            Log.e("ContentTaskActionListener", "Quick action " + actionId + " failed", ex);
        }
    }

}
