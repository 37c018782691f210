package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.talvevo.stubs.desktop.DesktopPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Syncs with the desktop peer (stubs/) on this machine over Wi-Fi from the sync screen: each side's
 * note reaches the other, and a later change on either side replaces the other's copy. In the trial,
 * without a licence, a USB sync the desktop asks for and the auto-sync schedule stop at the licence
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopSyncTest {

    @Test
    public void wifiSyncMovesNotesBothWays() throws Exception {
        DesktopPeer peer = new DesktopPeer(null, "DESKTOP-PEER", "");
        ContactDatabase db = phoneWithNote(peer, "From the phone", "From the desktop");
        int port = freePort();
        peer.start(port);
        try {
            wifiSync(peer, 1, port, db, "From the phone", "From the desktop");
        } finally {
            peer.stop();
        }
    }

    @Test
    public void aChangeOnEitherSideReplacesTheOtherCopy() throws Exception {
        DesktopPeer peer = new DesktopPeer(null, "DESKTOP-PEER", "");
        ContactDatabase db = phoneWithNote(peer, "Phone note", "Desktop note");
        int port = freePort();
        peer.start(port);
        try {
            wifiSync(peer, 1, port, db, "Phone note", "Desktop note");
            Thread.sleep(1100); // the changes come a second after the last sync
            db.queryItems("notes", "title=?", new String[] {"Phone note"});
            db.updateNote(db.getCursorLong("_id"), "Phone note", "changed here", "", null, null, null, null, (ItemDetails) null);
            DesktopPeer.Item desktopNote = null;
            for (DesktopPeer.Item item : peer.getItems("notes")) {
                if (item.xml.contains("Desktop note")) desktopNote = item;
            }
            peer.putItem("notes", desktopNote.entryId, "<vc_title>Desktop note, changed</vc_title><vc_body>changed there</vc_body>"
                    + "<vc_lmtime>" + AppUtils.getUtcTimestamp() + "</vc_lmtime>");

            wifiSync(peer, 2, port, db, "changed here", "Desktop note, changed");
            assertEquals("no copies on the desktop", 2, peer.getItems("notes").size());
            db.queryItems("notes", null, (String[]) null);
            assertEquals("no copies on the phone", 2, db.getCursorCount());
        } finally {
            peer.stop();
        }
    }

    @Test
    public void usbSyncStartedByTheDesktopIsRefusedInTheTrial() throws Exception {
        DesktopPeer peer = new DesktopPeer(null, "DESKTOP-PEER", "");
        ContactDatabase db = phoneWithNote(peer, "Phone over USB", "Desktop over USB");
        ServiceController<VCUSBObserver> observer = Robolectric.buildService(VCUSBObserver.class).create();
        for (int i = 0; i < 100 && observer.get().serverSocket == null; i++) {
            Thread.sleep(50); // the observer's task opens its port in the background
        }
        Thread desktop = new Thread(() -> {
            try {
                peer.syncUsb("127.0.0.1", 38382, 38383, 3000);
            } catch (Exception e) {
                // nothing listens on the phone's USB sync port
            }
        });
        desktop.start();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(100);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("the USB request opens the sync screen", opened != null && opened.getBooleanExtra("USB", false));
        ActivityController<NoteSync> controller = Robolectric.buildActivity(NoteSync.class, opened).setup();
        NoteSync screen = controller.get();
        assertTrue("no USB licence: the screen falls back to Wi-Fi", screen.wifiRadio.isChecked() && !screen.usbRadio.isChecked());
        screen.usbRadio.performClick();
        assertEquals(screen.getString(R.string.usb_ext_purchase), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        desktop.join(10000);
        assertNull("no sync started", screen.syncThread);
        assertEquals(0, peer.getSessionCount());
        assertEquals("nothing reached the desktop", 1, peer.getItems("notes").size());
        db.queryItems("notes", "title=?", new String[] {"Desktop over USB"});
        assertEquals("nothing reached the phone", 0, db.getCursorCount());
        controller.destroy();
        observer.destroy();
    }

    @Test
    public void autoSyncScheduleStopsAtTheLicenceCheck() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(c);
        db.open();
        SyncRecord3 host = new SyncRecord3(); // a host that a sync from the auto-sync screen added
        host.hostname = "DESKTOP-PEER";
        host.address = "127.0.0.1";
        host.mode = "W";
        host.selected = true;
        db.saveHostRecord(host);
        db.setSetting("autosync_start", "", "0000");
        db.setSetting("autosync_end", "", "2359");
        ActivityController<AutoSyncManage> manage = Robolectric.buildActivity(AutoSyncManage.class).setup();
        manage.get().intervalView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // 30 minutes
        shadowOf(c.getSystemService(PowerManager.class)).setIsInteractive(false); // the screen is off

        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(c.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AutoSyncServiceRun.class.getName())) {
                assertEquals(30 * 60000L, alarm.getIntervalMs());
                alarm.operation.send(); // the schedule's alarm goes off
            }
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("the alarm starts the service", AutoSyncServiceRun.class.getName(), service.getComponent().getClassName());
        AutoSyncServiceRun run = Robolectric.buildService(AutoSyncServiceRun.class, service).create().get();
        assertTrue("it stops itself", shadowOf(run).isStoppedBySelf());
        assertFalse("and lets the wake lock go", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull("no sync screen opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** A note on each side. */
    static ContactDatabase phoneWithNote(DesktopPeer peer, String phoneTitle, String desktopTitle) {
        peer.putItem("notes", null, "<vc_title>" + desktopTitle + "</vc_title><vc_body>made there</vc_body><vc_lmtime>" + AppUtils.getUtcTimestamp() + "</vc_lmtime>");
        ContactDatabase db = new ContactDatabase(RuntimeEnvironment.getApplication());
        db.open();
        ItemEntity note = new ItemEntity();
        note.title = phoneTitle;
        note.body = "made here";
        db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
        return db;
    }

    /** A Wi-Fi sync from the sync screen, to the desktop's port on this machine. */
    static void wifiSync(DesktopPeer peer, int sessions, int port, ContactDatabase db, String phoneText, String desktopTitle) throws Exception {
        db.setSetting("sync_address", "", "127.0.0.1");
        ActivityController<NoteSync> controller = Robolectric.buildActivity(NoteSync.class).setup();
        NoteSync screen = controller.get();
        screen.syncPort = port;
        screen.wifiRadio.performClick();
        screen.syncOkButton.performClick();
        assertBothWays(peer, sessions, screen, db, phoneText, desktopTitle);
        controller.destroy();
    }

    /** Waits for the peer's finished session, then finds the phone's text on the desktop and the desktop's note, once, on the phone. */
    static void assertBothWays(DesktopPeer peer, int sessions, NoteSync screen, ContactDatabase db, String phoneText, String desktopTitle) throws Exception {
        for (int i = 0; i < 300 && peer.getSessionCount() < sessions; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(sessions, peer.getSessionCount());
        screen.syncThread.join(30000);
        shadowOf(Looper.getMainLooper()).idle(); // the screen shows the result
        boolean arrived = false;
        for (DesktopPeer.Item item : peer.getItems("notes")) {
            arrived |= item.xml.contains(phoneText);
        }
        assertTrue("phone note on the desktop", arrived);
        db.queryItems("notes", "title=?", new String[] {desktopTitle});
        assertEquals("desktop note on the phone", 1, db.getCursorCount());
    }
}
