/*
 * Tests phone-to-phone sync under Robolectric in two ways. The first test drives one app's
 * direct-connect screen and checks that a paired phone's row starts the sync client and can be
 * unpaired. The second builds two Phone wrappers over the one application, pairs them with a
 * shared passcode, seeds items on both, and runs the real services between them. startService does
 * what the system would do: it attaches the phone as the service's base context, then calls
 * onCreate and onStartCommand. syncNow starts B's address announcement, then A's client, and waits
 * on the SyncSettings object for B until a finished message appears.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Two phones on loopback, each an application with its own database and settings: phone A's V2V
 * client syncs with phone B's V2V server; A learns B's address from B's discovery message.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneSyncTest {

    /** One phone: its own application context, database files and preferences. */
    static final class Phone extends ContextWrapper {
        /**
         * Prefixes this phone's preference file names and names its subdirectory, so phones with
         * different names share no files.
         */
        final String name;
        final File dir;

        Phone(Context base, String name) {
            super(base);
            this.name = name;
            // The phone's directory sits under the real files directory; mkdirs creates it so
            // database files can be opened inside it.
            this.dir = new File(base.getFilesDir(), name);
            dir.mkdirs();
        }

        /**
         * Returning the wrapper keeps code that asks for the application context inside this
         * phone, instead of reaching the shared application and its shared database and settings.
         */
        @Override public Context getApplicationContext() { return this; }
        /**
         * Each database name resolves inside this phone's directory, so ContactDatabase on A and
         * on B opens different files.
         */
        @Override public File getDatabasePath(String db) { return new File(dir, db); }
        @Override public SharedPreferences getSharedPreferences(String prefs, int mode) {
            // For example, phone "phoneA" asking for "settings" gets the preference file
            // "phoneA_settings".
            return super.getSharedPreferences(name + "_" + prefs, mode);
        }
    }

    /** The phone's system runs the service: created in the phone's context, then started. */
    static <T extends Service> T startService(Class<T> type, Context phone) throws Exception {
        // Needs a no-argument constructor, as the platform does when it creates a service.
        T service = type.getDeclaredConstructor().newInstance();
        // attachBaseContext is protected on ContextWrapper, so it is called by reflection, and it
        // must run before onCreate so the service's context calls go through the phone.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext",
                ClassParameter.from(Context.class, phone));
        service.onCreate();
        // Flags 0 and start id 1, as for a first start.
        service.onStartCommand(new Intent(phone, type), 0, 1);
        return service;
    }

    static void pair(ContactDatabase db, String otherId, String otherName, String passcode) {
        MachineEntity me = new MachineEntity(); // as VCDirectConnect.addMachine records a verified pairing
        me.machineName = otherId;
        me.displayName = otherName;
        me.encryptionKey = passcode;
        me.serverType = 2;
        me.flags = 1;
        // Removing any existing row first means pairing the same machine name twice leaves one
        // record, not two.
        db.removeDevice(me.machineName);
        db.insertMachine(me);
    }

    /** Sync now on phone A (VCDirectConnect.syncNow), while phone B tells its paired phones its address. */
    static void syncNow(Phone a, ContactDatabase dbA, Phone b, String idB) throws Exception {
        // The wait below reads this object's status and message, so the test depends on the sync
        // writing its result into this same instance.
        SyncSettings peer = V2vSyncHelper.loadPairedClients(dbA).get(idB);
        // Clearing the message and setting status away from 1 keeps a result left from an earlier
        // sync from ending the wait at once.
        peer.message = null;
        peer.status = 2;
        startService(V2VSetIPServiceRun.class, b); // sends after 5 s
        // Gives B's announcer a head start before A's client begins.
        Thread.sleep(1500);
        startService(V2VSyncClient.class, a);
        // Up to 400 rounds of about 100 ms each, roughly 40 seconds. The wait ends when status is
        // 1 and the message starts with "Synchronization". A message that starts with that word
        // but reports something else still ends the wait and then fails the assertion.
        for (int i = 0; i < 400 && !(peer.status == 1 && peer.message != null && peer.message.startsWith("Synchronization")); i++) {
            // The paused main looper only runs posted and delayed callbacks when its clock is
            // advanced, while the sleep gives background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // On a timeout, this compares whatever message was last written.
        assertEquals("Synchronization completed successfully.", peer.message);
    }

    static int count(TaskDatabase db, String table, String title) {
        return count(db, table, "title=?", title);
    }

    static int count(TaskDatabase db, String table, String where, String value) {
        // The count comes from the cursor that this queryItems call leaves in db.
        db.queryItems(table, where, new String[] {value});
        return db.getCursorCount();
    }

    static void contact(ContactDatabase db, String first, String last) {
        Contact c = new Contact();
        c.firstName = first;
        c.lastName = last;
        // For "Ada" and "Lovelace" this files the contact as "Lovelace, Ada".
        c.fileAs = last + ", " + first; // as the contact editor files a new contact
        db.insertContact(c, -1L, null, null, 0, null, false, new ItemDetails());
    }

    static void event(ContactDatabase db, String title) {
        EventData e = new EventData();
        e.title = title;
        e.start = "202603051000";
        e.end = "202603051030";
        db.insertEvent(e);
    }

    /** Direct connect from the start screen: a paired phone's row offers Sync (Sync now) and Settings (Unpair). */
    @Test
    public void pairedPhoneRowSyncsAndUnpairs() {
        // Uses the shared application directly, because only one phone is involved here.
        Context app = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        pair(db, "phoneB-id", "Phone B", "123456-ABC");
        // Closed before the screens open their own connection to the same database.
        db.close();
        VCMain main = Screens.openMain();
        Screens.tapTile(main, R.string.lb_direct_connect);
        // The activity that VCMain asked to start for a result is launched by hand with that same
        // intent.
        VCDirectConnect connect = Screens.start(VCDirectConnect.class, Screens.startedForResult(main, VCDirectConnect.class).intent);
        View row = connect.pairedList.getChildAt(0);
        // The row's label carries a trailing space.
        assertEquals("Sync ", Screens.text(row.findViewById(R.id.ll_sync)));

        Screens.tap(row.findViewById(R.id.ll_sync));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sync_now) + "?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Checks only that the sync client service was requested, not that it ran.
        assertEquals(V2VSyncClient.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());

        Screens.tap(row.findViewById(R.id.ll_settings));
        // The settings popup lists its actions in the R.id.tracks group, with Unpair first.
        ViewGroup rows = shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
        assertEquals(app.getString(R.string.lb_unpair) + " ", Screens.text(rows.getChildAt(0)));
        Screens.tap(rows.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Only one machine was paired, so unpairing it leaves the list empty.
        assertEquals(0, connect.pairedList.getAdapter().getCount());
    }

    @Test
    public void pairedPhonesSyncAllItemsBothWays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any code that asks ConnectivityManager now sees a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Phone a = new Phone(app, "phoneA");
        Phone b = new Phone(app, "phoneB");
        ContactDatabase dbA = new ContactDatabase(a);
        dbA.open();
        ContactDatabase dbB = new ContactDatabase(b);
        dbB.open();
        // Each id is read from that phone's own database, so separate files should give distinct
        // ids, which the next line checks.
        String idA = NetworkUtils.getDeviceUniqueId(dbA);
        String idB = NetworkUtils.getDeviceUniqueId(dbB);
        assertNotEquals(idA, idB);
        // A fresh passcode each run with a fixed prefix; both sides store the same value.
        String passcode = "123456-" + java.util.UUID.randomUUID().toString().toUpperCase();
        // Each phone records the other under the other's id, which is also how syncNow finds B in
        // A's paired list.
        pair(dbA, idB, "Phone B", passcode);
        pair(dbB, idA, "Phone A", passcode);

        // The row id is kept so A's original note can be read back after B changes it.
        long noteA = dbA.insertNote("Note from A", "written on A", "", 0L, "", "", 0, "", new ItemDetails());
        TaskItem task = new TaskItem();
        task.subject = "Task from A";
        task.status = "olTaskNotStarted";
        dbA.insertTask(task, 0L, null, Integer.valueOf(0), new ItemDetails());
        dbB.insertNote("Note from B", "written on B", "", 0L, "", "", 0, "", new ItemDetails());
        contact(dbA, "Ada", "Lovelace");
        contact(dbB, "Grace", "Hopper");
        event(dbA, "Dentist on A");
        event(dbB, "Standup on B");

        // B listens as the server, and A runs discovery to receive B's address; both are stopped
        // in finally even when an assertion fails.
        V2VServerService server = startService(V2VServerService.class, b);
        V2VDiscoverService discover = startService(V2VDiscoverService.class, a);
        try {
            syncNow(a, dbA, b, idB);
            assertEquals("A's note on B", 1, count(dbB, "notes", "Note from A"));
            assertEquals("A's task on B", 1, count(dbB, "tasks", "Task from A"));
            assertEquals("B's note on A", 1, count(dbA, "notes", "Note from B"));
            // The first sync must not bring A's own note back to A as a second copy.
            assertEquals("no copy of A's own note", 1, count(dbA, "notes", "Note from A"));
            assertEquals("A's contact on B", 1, count(dbB, "contacts", "firstname=?", "Ada"));
            assertEquals("B's contact on A", 1, count(dbA, "contacts", "firstname=?", "Grace"));
            assertEquals("no copy of A's own contact", 1, count(dbA, "contacts", "firstname=?", "Ada"));
            assertEquals("A's event on B", 1, count(dbB, "events", "title=?", "Dentist on A"));
            assertEquals("B's event on A", 1, count(dbA, "events", "title=?", "Standup on B"));

            dbB.queryItems("notes", "title=?", new String[] {"Note from A"});
            // The row id of B's copy of A's note, taken from the cursor the query left.
            long onB = dbB.getLong("_id");
            Thread.sleep(1100); // a later modification time than the last sync
            dbB.updateNote(onB, "Note from A, changed on B", "changed on B", "", null, null, null, null, new ItemDetails());

            syncNow(a, dbA, b, idB);
            // The second sync must carry B's edit onto A's original row, noteA, rather than add a
            // new note.
            assertEquals("B's change back on A", "Note from A, changed on B", dbA.getColumnString("notes", noteA, "title"));
        } finally {
            server.onDestroy();
            discover.onDestroy();
        }
    }
}
