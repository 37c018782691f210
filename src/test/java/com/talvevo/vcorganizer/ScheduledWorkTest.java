/*
 * Tests scheduled work: a backup worker, an auto-sync alarm and the recurring worker's Google
 * Tasks alarm. Work that runs off the test thread is awaited by polling, either the worker's
 * static lastBackupTime or the alarm manager's queue, each for up to about 10 seconds. Alarm
 * results are read through ShadowAlarmManager, checking the interval, the trigger time and the
 * component of the saved intent.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.WorkManager.BackupWorker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Turning on the automatic backup schedules BackupWorker, which runs and writes a backup; an
 * auto-sync setting schedules AutoSyncServiceRun at the chosen interval; the daily RecurringWorker that
 * the boot and screen receivers trigger runs and arms the next Google Tasks sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledWorkTest {

    @Test
    public void scheduledBackupWorkerRuns() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(c);
        db.open();
        // Points backups at a folder under the app's files directory so the written file can be
        // checked.
        BackupManager.setBackupFolder(db, new File(c.getFilesDir(), "auto-backups").getAbsolutePath());
        ItemEntity note = new ItemEntity();
        note.title = "Nightly";
        db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
        AppSettings.setAutoBackup(db, true);
        // The expected output is resolved from the configured backup path before the worker runs.
        File written = new File(BackupManager.getBackupPath(db), "vc_notes.xml");

        // Clearing the static field stops a value left by an earlier run from satisfying the wait.
        BackupWorker.lastBackupTime = null;
        BackupWorker.scheduleWork();
        for (int i = 0; i < 100 && BackupWorker.lastBackupTime == null; i++) {
            Thread.sleep(100);
        }
        // Cancelled before asserting, so a failed check does not leave the work scheduled.
        BackupWorker.cancelWork();
        assertNotNull("the worker ran its backup", BackupWorker.lastBackupTime);
        assertTrue(written.exists());
    }

    @Test
    public void autoSyncSettingSchedulesItsService() {
        Context c = RuntimeEnvironment.getApplication();
        TaskDatabase db = new TaskDatabase(c);
        db.open();
        db.saveSetting("autosync_interval", "", "1"); // the 15-minute choice

        // This call reads the interval setting and arms the repeating alarm checked below.
        AppUtils.setMainIdFlag(c, db);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 15 × 60000 gives 900000 ms between runs.
        assertEquals(15 * 60000L, alarm.getIntervalMs());
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AutoSyncServiceRun.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void recurringWorkerArmsTheGoogleTasksSync() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        TaskDatabase db = new TaskDatabase(c);
        db.open();
        AppSettings.setSyncGoogleTask(db, true);
        // Taken before the trigger, so it is a lower bound for the alarm's time.
        long before = System.currentTimeMillis();

        AppUtils.triggerRecurringWorker(c);
        ShadowAlarmManager alarms = shadowOf(c.getSystemService(AlarmManager.class));
        // peek leaves the alarm in the queue, so getNextScheduledAlarm can still take it
        // afterwards.
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(100);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the worker ran its daily work", alarm);
        assertEquals(GoogleSyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The sync is armed at least five minutes (300000 ms) after the moment the worker was
        // triggered.
        assertTrue(alarm.triggerAtTime >= before + 5 * 60000L);
    }
}
