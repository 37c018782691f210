package com.talvevo.vcorganizer;

import android.content.DialogInterface;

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
                try{
                    task.attachmentsChanged = true;
                    task.attachments.attachedFiles.remove(item);
                    task.database.saveAttachments(position, task.taskId, task.attachments, true);
                    task.refreshAttachList(true, true);
                    task.showMenu();        	
                }catch(Exception ex){}
                break;
        }
    }
}
