/*
 * Clears finished tasks of the parent TaskAction's current category on a background thread while
 * holding a screen wake lock. run passes the handler to the data store, which can post progress to
 * it, then posts an "action" 4 message, a status reset and a titled "Completed" message, and
 * releases the lock last.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class ClearDoneThread extends Thread {

    final TaskAction taskAction;
    /**
     * Passed through to clearDoneTasks as its keep flag; the constructor always sets it, so the
     * false default never reaches run.
     */
    boolean keepDone = false; 
    Handler handler;
    
    ClearDoneThread(TaskAction parent, Handler h, boolean saveCompleted) {
        super();
        taskAction = parent;
        handler = h;
        keepDone = saveCompleted;
    }   
    
    @Override
    public void run() {
        
        PowerManager.WakeLock wl = null;

        try {
            PowerManager powerManager = (PowerManager) taskAction.getSystemService(taskAction.POWER_SERVICE);
            wl = powerManager.newWakeLock(
                    (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "My ClearDone");
            AppUtils.acquireWakeLock(wl);
        } catch (Exception e) {
            Logger.log("Cannot Lock the Screen:" + e.getMessage());
        }
        
        // Passed to clearDoneTasks with category set to 0.
        ItemDetails iditem = new ItemDetails();
        iditem.category = 0;
        
        taskAction.dataStore.clearDoneTasks(taskAction.category, keepDone, handler, iditem);
        
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 4);
        msg.setData(b);
        handler.sendMessage(msg);

        StatusMessenger.sendStatusReset(handler);
        StatusMessenger.sendTitledMessage(handler, taskAction.getString(R.string.menu_cleardone), "Completed");

        AppUtils.releaseWakeLock(wl);
    }
}
