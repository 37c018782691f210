/*
 * Background worker that applies the current AppUtils.encryptionMode to stored data while holding
 * a screen wake lock. It converts the database first. It then passes the attachment root folders
 * for item types 1, 3, 2 and 4, in that order, to encDecDirectory, which encrypts when the mode is
 * 1 and decrypts otherwise. It ends by clearing progress and sending a "completed" message.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;

class EncryptThread extends Thread {
    final VCSettings settings;
    Handler progressHandler;

    EncryptThread(VCSettings settings, Handler progressHandler) {
        super();
        this.settings = settings;
        this.progressHandler = progressHandler;
    }

    @Override
    public void run() {

        // Stays null if creation fails; the null is still passed to releaseWakeLock at the end.
        PowerManager.WakeLock mWakeLock = null;

        try {

            PowerManager pm = (PowerManager) settings
                    .getSystemService(Context.POWER_SERVICE);

            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "My Encrypt");

            // A failure to get the lock is only logged, and the conversion still runs without it.
            AppUtils.acquireWakeLock(mWakeLock);

        } catch (Exception exd) {

            Logger.log("Cannot Lock the Screen:" + exd.getMessage());

        }

        // Apply the encryption mode to the database
        settings.store.applyEncryption(AppUtils.encryptionMode, progressHandler);

        // Update Disk attachments
        AttachmentUtils.encDecDirectory(settings, progressHandler, new File(AttachmentUtils
                .getItemRootFolder(settings, 1, false, false)), AppUtils.encryptionMode == 1);
        // The mode is read again for each folder. If it changes during the run, the folders can
        // end up converted in different directions.
        AttachmentUtils.encDecDirectory(settings, progressHandler, new File(AttachmentUtils
                .getItemRootFolder(settings, 3, false, false)), AppUtils.encryptionMode == 1);
        AttachmentUtils.encDecDirectory(settings, progressHandler, new File(AttachmentUtils
                .getItemRootFolder(settings, 2, false, false)), AppUtils.encryptionMode == 1);
        AttachmentUtils.encDecDirectory(settings, progressHandler, new File(AttachmentUtils
                .getItemRootFolder(settings, 4, false, false)), AppUtils.encryptionMode == 1);

        // The status reset and completion message are sent unconditionally, because no step here
        // reports success or failure.
        StatusMessenger.sendStatusReset(progressHandler);

        StatusMessenger.sendTitledMessage(progressHandler, settings.getString(R.string.execution),
                settings.getString(R.string.task_status_completed));

        // Release Lock
        AppUtils.releaseWakeLock(mWakeLock);

    }
}
