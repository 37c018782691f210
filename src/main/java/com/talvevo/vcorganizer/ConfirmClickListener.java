/*
 * Acts only on the positive button: it takes one attachment out of the task's list, persists the
 * list, and redraws it. If saving fails, it puts the item back.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class ConfirmClickListener implements DialogInterface.OnClickListener{
    final ContentTask task;
    final AttachEntity item;
    final int position;
    ConfirmClickListener(ContentTask task, AttachEntity item, int position){
        this.task = task;
        this.item = item;
        this.position = position;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        switch(whichButton){
            case DialogInterface.BUTTON_POSITIVE:
                // The index is read before removal so that a failed save can reinsert the item at
                // its old place.
                int index = task.attachments.attachedFiles.indexOf(item);
                boolean saved = false;
                try{
                    task.attachmentsChanged = true;
                    task.attachments.attachedFiles.remove(item);
                    task.database.saveAttachments(position, task.taskId, task.attachments, true);
                    saved = true;
                    task.refreshAttachList(true, true);
                    task.showAttachList();        	
                }catch(Exception ex){
                    Log.e("ConfirmClickListener", "Removing attachment failed", ex);
                    // Rolls back only when saveAttachments did not finish. A failure while
                    // redrawing after a save leaves the removal in place, and the contains check
                    // avoids adding a second copy.
                    if(!saved){
                        if(index >= 0 && !task.attachments.attachedFiles.contains(item)){
                            task.attachments.attachedFiles.add(index, item);
                        }
                        task.refreshAttachList(true, true);
                        task.showAttachList();
                    }
                }
                break;
        }
    }
}
