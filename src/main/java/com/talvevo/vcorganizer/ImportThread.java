/*
 * Runs an import on a worker thread while holding a wake lock. It chooses a contacts or an events
 * import from activity.importMode and hands the activity handler to the database for progress
 * messages. It then dismisses the progress display and posts action 34, which makes
 * ProgressMessageHandler show the counts. The lock is released on the normal path and in the catch
 * block.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.util.Calendar;

class ImportThread extends Thread {
    private Handler handler;
    final MainTabActivity activity;

    ImportThread(MainTabActivity mainTabActivity, Handler handler) {
        this.activity = mainTabActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            activity.setImportTitle( "Import from Mobile");
            // If the wake lock cannot be created or acquired, the failure is logged and the import
            // still runs.
            try {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                final int wakeLockConstant = PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
                wakeLock = powerManager.newWakeLock(wakeLockConstant, "My Tag");
                AppUtils.acquireWakeLock(wakeLock);
            } catch (Exception ex) {
                Logger.log("Cannot Lock the Screen:" + ex.getMessage());
            }
            // Mode 4 imports contacts and mode 2 imports events. Any other mode imports nothing
            // but still sends the finish message.
            if (activity.importMode == 4) {
                activity.database.importContacts(1, handler, false, true, null, null);
            }
            if (activity.importMode == 2) {
                java.util.Calendar begin = null;
                java.util.Calendar end = null;
                // The event window runs from twelve weeks before now to fifty-two weeks after now
                // and is passed as strings formatted with seconds.
                begin = Calendar.getInstance();
                end = Calendar.getInstance();
                begin.add(Calendar.WEEK_OF_YEAR, -12);
                end.add(Calendar.WEEK_OF_YEAR, 52);

                String beginStr = AppUtils.formatDateTimeWithSeconds(begin);
                String endStr = AppUtils.formatDateTimeWithSeconds(end);

                activity.database.importEvents(beginStr, endStr, handler, true);
            }
            activity.dismissProgress();
            AppUtils.releaseWakeLock(wakeLock);
            // Nulled so the catch block does not release the lock a second time if building or
            // sending the message throws.
            wakeLock = null;
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("action", 34);
            msg.setData(b);
            handler.sendMessage(msg);
        } catch (Exception ex) {
            Logger.log("ImportThread run Error:" + ex.getMessage());
            AppUtils.releaseWakeLock(wakeLock);
        }
    }
}
