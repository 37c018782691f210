/*
 * Handles the choice made in an attachment's quick-action popup. Action 1 asks for delete
 * confirmation; action 2 makes the attachment the default, then saves and redraws the list. Other
 * actions do nothing.
 */
package com.talvevo.vcorganizer;

class SelectionResultListener implements PopupItemActionListener{

    final ContentTask task;
    final AttachEntity item;
    final int position;
    SelectionResultListener(ContentTask task, AttachEntity item, int position){
        this.task = task;
        this.item = item;
        this.position = position;
    }
    @Override
    public void onItemAction(RecordingQuickAction source,
            int position, int action) {                        	
        try{
            if (action == 1)
                task.showDeleteConfirm(3, item);
            if (action == 2) {
                task.attachmentsChanged = true;
                // Uses the stored position, not the callback's position parameter, which shadows
                // the field.
                task.attachments.setDefault(this.position);
                task.database.saveAttachments(3, task.taskId, task.attachments, false);
                task.refreshAttachList(true, true);
                task.showAttachList();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
