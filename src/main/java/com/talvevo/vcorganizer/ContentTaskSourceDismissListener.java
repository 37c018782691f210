/*
 * Stops and saves the recording when the popup completes, attaches its file path to the task, then
 * clears the recorder. The path is used before clearRecording, and a failure at any step is logged
 * and skips the steps after it.
 */
package com.talvevo.vcorganizer;

class ContentTaskSourceDismissListener implements CompletionCallback{
    final ContentTask task;
    final RecordingQuickAction source;
    ContentTaskSourceDismissListener(ContentTask task, RecordingQuickAction source){
        this.task = task;
        this.source = source;
    }
    @Override
    public void onComplete(){
        try{
            Logger.log("onDismiss source recorded:"+source.getFilePath());
            source.stopRecordAndSave();
            task.addToAttachList(source.getFilePath(), true);
            source.clearRecording();
        }catch(Exception ex){
            Logger.log("onDismiss Error:"+ex.getMessage());                        	
        }
    }
}
