/*
 * Background worker that runs either a backup or a restore against the settings screen's store and
 * reports progress through the given Handler. It first tries to hold a wake lock for the whole
 * run. If asked, it removes the backup vault folder before any other work. After a restore,
 * follow-up steps run regardless of the result. The run always ends with a status reset, and a
 * completion message is added only on success.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;

import org.apache.commons.io.FileUtils;

class BackupRestoreThread extends Thread {
    final VCSettings settings;
    Handler progressHandler;
    boolean backup = true;
    boolean reloadIndex = false;
    boolean rebuildIndex = false;
    String secret = "";
    String secretHint = "";
    boolean encryptFlag = false;
    boolean deleteVault = false;
    /**
     * Passed through unchanged to restoreBackup. Backups never use it.
     */
    String extra;

    BackupRestoreThread(VCSettings settings, Handler progressHandler,
                        boolean backup, boolean reloadIndex, boolean rebuildIndex, String secret,
                        String secretHint, boolean encryptFlag, boolean deleteVault, String extra) {
        super();
        this.settings = settings;
        this.progressHandler = progressHandler;
        this.backup = backup;
        this.reloadIndex = reloadIndex;
        this.rebuildIndex = rebuildIndex;
        this.secret = secret;
        this.secretHint = secretHint;
        this.encryptFlag = encryptFlag;
        this.deleteVault = deleteVault;
        this.extra = extra;
    }

    @Override
    public void run() {

        // Stays null if the lock cannot be created; the null is still handed to releaseWakeLock at
        // the end.
        PowerManager.WakeLock mWakeLock = null;

        try {

            PowerManager pm = (PowerManager) settings
                    .getSystemService(Context.POWER_SERVICE);

            // The two flags together keep the screen fully on while held. If this block fails, the
            // error is only logged and the backup or restore still runs.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "My Tag");

            AppUtils.acquireWakeLock(mWakeLock);

        } catch (Exception exd) {

            Logger.log("Cannot Lock the Screen:" + exd.getMessage());

        }

        // The vault path is the backup path followed by "/vault/". A delete error is logged and
        // does not stop the backup or restore that follows.
        if (deleteVault) {
            try {
                String path = BackupManager.getBackupPath(settings.store) + "/vault/";
                Logger.log("Delete vault:" + path);
                FileUtils.deleteDirectory(new File(path));
            } catch (Exception ex) {
                Logger.log("Delete vault directory error:" + ex.getMessage());
            }
        }

        boolean success = false;

        if (backup) {
            // The third argument is always true here. The result alone decides whether the success
            // message is sent.
            success = BackupManager.performBackup(progressHandler, settings.store, true);
        } else {
            // After a restore, these steps follow whether or not it succeeded: the observer
            // service stops, the index is reloaded and then rebuilt when the flags ask, sync
            // settings are updated, and the reminders are rebuilt from the restored items.
            success = BackupManager.restoreBackup(settings, progressHandler,
                    settings.store, secret, secretHint, encryptFlag, extra);

            // Stop Observer Service
            AppUtils.stopObserverService(settings);

            //Reload index
            if (reloadIndex) {
                // The index is cleared before it is reloaded, so entries from before the restore
                // do not stay mixed with the restored data.
                settings.store.clearIndex();
                settings.store.reloadIndex(progressHandler, false, false);
            }

            //Rebuild index
            if (rebuildIndex) {
                // Runs after the optional reload, so when both flags are set the index is reloaded
                // and then dropped and rebuilt.
                settings.store.dropIndex();
                settings.store.rebuildIndex(progressHandler, false, false);
            }

            AppUtils.updateSyncSettings(settings, settings.store);
            AppUtils.startAddNotificationService(settings, -1); // lists and arms their reminders and redraws the widgets, as after a sync

        }

        // Sent whether or not the work succeeded, so progress display is always closed. A failed
        // run sends nothing further here.
        StatusMessenger.sendStatusReset(progressHandler);

        if (success) {
            StatusMessenger.sendTitledMessage(progressHandler,
                    backup ? settings.getString(R.string.backup) : settings
                            .getString(R.string.restore), settings
                            .getString(R.string.commpleted_successfully));
        }

        // Release Lock
        AppUtils.releaseWakeLock(mWakeLock);

    }
}
