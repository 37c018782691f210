/*
 * Round-trips backups through BackupManager under Robolectric. The first test stores a note, a
 * task and a contact with a photo blob, backs them up to a folder in the app's files directory,
 * wipes the database and restores it, then reads each item back by its insert id. The second
 * drives the settings screen: it ticks Drive, answers the sign-in with success, confirms the
 * dialog and polls the main looper until the success message shows. It then deletes the local
 * backup folder, so the restore has to come from the Drive backup.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A local backup written by BackupManager restores the same items into an emptied database; so does
 * a backup to Drive made from the backup screen after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void localBackupRestoresIntoEmptiedDatabase() {
        Context c = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(c);
        db.open();
        // Backups go to a folder in the test app's private files directory.
        BackupManager.setBackupFolder(db, new File(c.getFilesDir(), "backups").getAbsolutePath());

        ItemEntity note = new ItemEntity();
        note.title = "Keep me";
        note.body = "backed up";
        long noteId = db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
        TaskItem task = new TaskItem();
        task.subject = "Renew passport";
        long taskId = db.insertTask(task, 0L, null, Integer.valueOf(0), new ItemDetails());
        Contact contact = new Contact();
        contact.lastName = "Hopper";
        long contactId = db.insertContact(contact, -1L, null, null, 0, null, false, new ItemDetails());
        db.setBlob(contactId, new byte[] {1, 2, 3});

        assertTrue(BackupManager.performBackup(null, db, false));
        db.clearAllData();
        // A null note after clearAllData shows that the wipe took effect, so only the restore can
        // bring the rows back.
        assertNull(db.getNote(noteId, false));

        // Restored rows keep their ids: the assertions look items up with the ids returned by the
        // inserts.
        assertTrue(BackupManager.restoreBackup(c, null, db, null, null, false, null));
        assertEquals("backed up", db.getNote(noteId, false).body);
        assertEquals("Renew passport", db.getTask(taskId, false).subject);
        assertArrayEquals(new byte[] {1, 2, 3}, db.getContactPhoto(contactId)); // the contact's picture is backed up and restored too
        db.close();
    }

    @Test
    public void driveBackupFromTheBackupScreenRestoresIntoEmptiedDatabase() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The property names a folder under the app's files directory and is set before the
        // settings screen is built.
        System.setProperty("gms.drive.dir", new File(c.getFilesDir(), "drive").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VCSettings settings = Robolectric.buildActivity(VCSettings.class).setup().get();
        ContactDatabase db = settings.store;
        File local = new File(c.getFilesDir(), "backups");
        BackupManager.setBackupFolder(db, local.getAbsolutePath());
        ItemEntity note = new ItemEntity();
        note.title = "Kept on Drive";
        long noteId = db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
        Contact contact = new Contact();
        contact.firstName = "Ada";
        contact.lastName = "Lovelace";
        long contactId = db.insertContact(contact, -1L, null, null, 0, null, false, new ItemDetails());

        // Ticking the Drive box (its row is hidden on this screen) signs in; then the screen offers the backup.
        settings.findViewById(R.id.chk_backup_to_google_drive).performClick();
        // The sign-in started by the tick is answered with RESULT_OK and an empty intent.
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The positive button of the latest dialog starts the backup that the screen offers after
        // sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = settings.getString(R.string.commpleted_successfully);
        // Polls up to 300 times, 100 ms apart (about 30 s), idling the main looper each time so
        // posted work runs, until the latest dialog shows the success text.
        for (int i = 0; i < 300 && !done.equals(shownMessage()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(done, shownMessage());

        db.clearAllData();
        // Deleting the local backup folder leaves the Drive copy as the only source for the
        // restore.
        org.apache.commons.io.FileUtils.deleteDirectory(local);
        // In the trial the screen's restore button refuses; the restore itself reads from Drive.
        Screens.tap(settings.findViewById(R.id.set_tv_restore));
        assertEquals(settings.getString(R.string.feature_not_in_trial), ShadowToast.getTextOfLatestToast());
        DriveBackupManager drive = new DriveBackupManager(c);
        drive.initBackupFolder();
        // The first name that Drive lists is taken; the assertions below expect it to be the
        // backup made above.
        String name = drive.getBackupNames().get(0);
        // The restore passes the stored encrypted password, true and the Drive backup name.
        assertTrue(BackupManager.restoreBackup(c, null, db, BackupManager.getEncryptedPassword(c), null, true, name));
        assertEquals("Kept on Drive", db.getNote(noteId, false).title);
        assertEquals("Lovelace", db.getContact(contactId, false).lastName);
    }

    private static String shownMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown; a dialog without a message gives the string
        // "null".
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
