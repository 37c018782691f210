/*
 * Background worker that resets the settings screen's store for a given scope while holding a wake
 * lock. It reloads cached values, then calls resetDatabase with the keep-cache and keep-files
 * flags. It always ends with a status reset and a titled "Reset" message. A scope of -1 also sends
 * an action-1 message that makes SettingsProgressHandler call resetAll, and adds a please-restart
 * note.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class ResetDatabaseThread extends Thread {
    final VCSettings settings;
    boolean keepFiles = false;
    boolean keepCache = false;
    /**
     * -1 is the value that triggers resetAll and the restart note. Any other value gets only
     * "Completed.".
     */
    int scope = -1;
    Handler progressHandler;

    ResetDatabaseThread(VCSettings settings2, Handler progressHandler,
                        int scope, boolean keepFiles, boolean keepCache) {
        super();
        this.settings = settings2;
        this.progressHandler = progressHandler;
        this.keepFiles = keepFiles;
        this.keepCache = keepCache;
        this.scope = scope;
    }

    @Override
    public void run() {

        PowerManager.WakeLock mWakeLock = null;

        try {

            PowerManager pm = (PowerManager) settings
                    .getSystemService(Context.POWER_SERVICE);

            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "My Tag");

            AppUtils.acquireWakeLock(mWakeLock);

        } catch (Exception exd) {

            Logger.log("Cannot Lock the Screen:" + exd.getMessage());

        }

        // Runs before the reset, so the cached values are loaded while the database still holds
        // its data.
        settings.loadCacheValues();

        StatusMessenger.sendStatusMessage(progressHandler, "Reseting database, please wait ...");
        // Reset Database
        settings.store.resetDatabase(progressHandler, scope, keepCache, keepFiles);

        if (scope == -1) {
            // Send Reset Restart Signal
            Message msg2 = progressHandler.obtainMessage();
            // Sent right after resetDatabase returns, so resetAll runs only after the store reset
            // finishes.
            Bundle b2 = new Bundle();
            // Action 1 makes SettingsProgressHandler call resetAll. It is queued ahead of the status
            // reset and the final message, so it is handled first.
            b2.putInt("action", 1);
            msg2.setData(b2);
            progressHandler.sendMessage(msg2);
        }

        StatusMessenger.sendStatusReset(progressHandler);

        // The title and "Completed" text are fixed English. Only the restart note comes from
        // resources.
        StatusMessenger.sendTitledMessage(progressHandler, "Reset", scope == -1 ? ("Completed\n" + settings
                .getString(R.string.please_restart)) : "Completed.");

        // Release Lock
        AppUtils.releaseWakeLock(mWakeLock);

    }
}
