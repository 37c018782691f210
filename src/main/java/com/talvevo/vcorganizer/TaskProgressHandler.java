/*
 * Turns posted messages into progress-dialog and message-dialog updates on the parent TaskAction.
 * The code comes from the int "action" in the message's data bundle, and the other values come
 * from the keys "message", "total", "max" and "title".
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class TaskProgressHandler extends Handler {
    
    final TaskAction taskAction;

    TaskProgressHandler(TaskAction parent) {
        taskAction = parent;
    }
    
    @Override
    public void handleMessage(Message msg) {
        
        try {            
            
            int nAction;
            int nTotal, nMax;
            
            // A bundle without "action" gives 0, so the message is ignored.
            nAction = msg.getData().getInt("action");
            
            // Codes 10 to 13 match SyncGroupProgressHandler. Any other value, such as 1 or 4, is ignored
            // here.
            switch (nAction) {
                case 10:
                    taskAction.progressDialog.setMessage(msg.getData().getString("message"));
                    taskAction.progressDialog.show();
                    break;
                case 11:
                    nTotal = msg.getData().getInt("total");
                    nMax = msg.getData().getInt("max");
                    // With total 3 and max 10 the bar shows 3 of 10. On each such message the
                    // dialog is made cancelable and a new TaskProgressCancelListener is set.
                    taskAction.progressDialog.setMax(nMax);
                    taskAction.progressDialog.setProgress(nTotal);
                    taskAction.progressDialog.setCancelable(true);
                    taskAction.progressDialog.setOnCancelListener(new TaskProgressCancelListener(this));
                    
                    taskAction.progressDialog.show();
                    break;
                case 12:
                    taskAction.progressDialog.dismiss();
                    break;                    
                case 13:
                    // The parent is cast to Context for the dialog. A failure in any case is
                    // swallowed without logging, unlike in SyncGroupProgressHandler.
                    AppUtils.showMessageDialog((Context)taskAction, msg.getData().getString("title"), msg.getData().getString("message"));
                    break;                    
            }
        } catch (Exception eh) {
            // ignore
        }
    }    
}
