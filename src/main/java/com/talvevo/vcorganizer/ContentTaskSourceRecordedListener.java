/*
 * Attaches the recorded file to the task only when the popup reports action 1; every other action
 * and position is ignored. A failed attach is only logged, with the path and the exception, and is
 * not retried.
 */
package com.talvevo.vcorganizer;

class ContentTaskSourceRecordedListener implements PopupItemActionListener{
    final ContentTask task;
    ContentTaskSourceRecordedListener(ContentTask task){
        this.task = task;
    }
    @Override
    public void onItemAction(RecordingQuickAction source,
            int position, int action) {
        if(action!=1)
            return;
        try{
            Logger.log("source recorded:"+source.getFilePath());
            task.addToAttachList(source.getFilePath(), true);
        }catch(Exception ex){
            Logger.log("source attach failed:"+source.getFilePath()+" "+ex);
        }
    }

}
