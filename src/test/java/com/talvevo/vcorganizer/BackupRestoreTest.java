package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local backup written by BackupManager restores the same items into an emptied database. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void localBackupRestoresIntoEmptiedDatabase() {
        Context c = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(c);
        db.open();
        BackupManager.setBackupFolder(db, new File(c.getFilesDir(), "backups").getAbsolutePath());

        ItemEntity note = new ItemEntity();
        note.title = "Keep me";
        note.body = "backed up";
        long noteId = db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
        TaskItem task = new TaskItem();
        task.subject = "Renew passport";
        long taskId = db.insertTask(task, 0L, null, Integer.valueOf(0), new ItemDetails());

        assertTrue(BackupManager.performBackup(null, db, false));
        db.clearAllData();
        assertNull(db.getNote(noteId, false));

        assertTrue(BackupManager.restoreBackup(c, null, db, null, null, false, null));
        assertEquals("backed up", db.getNote(noteId, false).body);
        assertEquals("Renew passport", db.getTask(taskId, false).subject);
        db.close();
    }
}
