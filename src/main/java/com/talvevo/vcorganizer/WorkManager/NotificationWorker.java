/*
 * Refreshes and shows contact reminders when WorkManager runs the job. It does nothing while a
 * sync is flagged as running or when the no_reminder setting is true. The database is opened and
 * closed within the call, and any exception makes the job return FAILURE.
 */
package com.talvevo.vcorganizer.WorkManager;

import androidx.work.Worker;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

import java.util.Calendar;

public class NotificationWorker extends Worker {

    @Override
    public Result doWork() {
        Logger.log("NotificationWorker doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

        if (AppUtils.isSyncInProgress) return Result.SUCCESS;

        try {
            Logger.log("NotificationWorker Executing");
            ContactDatabase db = new ContactDatabase(getApplicationContext());
            db.open();
            try {
                // no_reminder falls back to False when it is not stored, so reminders are on by
                // default; reminders are updated before they are shown.
                if (!AppUtils.parseBoolean(db.getSetting("no_reminder", "", "False"))) {
                    db.updateReminders();
                    db.showReminders();
                }
            } finally {
                db.close();
            }

            Logger.log("===== Done");
        } catch (Exception ex) {
            Logger.log("NotificationWorker error: " + ex);
            return Result.FAILURE;
        }

        return Result.SUCCESS;
    }
}
