package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talvevo.stubs.desktop.DesktopPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Wi-Fi sync from the sync screen with the desktop peer (stubs/) on this machine: the phone's
 * note reaches the desktop and the desktop's note reaches the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopSyncTest {

    @Test
    public void wifiSyncMovesNotesBothWays() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        DesktopPeer peer = new DesktopPeer(null, "DESKTOP-PEER", "");
        peer.putItem("notes", null, "<title>From the desktop</title><body>made there</body>"
                + "<lmtime>" + AppUtils.getUtcTimestamp() + "</lmtime>");
        int port;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        peer.start(port);
        try {
            ContactDatabase db = new ContactDatabase(c);
            db.open();
            ItemEntity note = new ItemEntity();
            note.title = "From the phone";
            note.body = "made here";
            db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());
            db.setSetting("sync_address", "", "127.0.0.1");

            NoteSync screen = Robolectric.buildActivity(NoteSync.class).setup().get();
            screen.syncPort = port; // the desktop's port, free on this machine
            screen.wifiRadio.performClick();
            screen.syncOkButton.performClick();
            for (int i = 0; i < 300 && peer.getSessionCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(1, peer.getSessionCount());
            boolean arrived = false;
            for (DesktopPeer.Item item : peer.getItems("notes")) {
                arrived |= item.xml.contains("From the phone");
            }
            assertTrue("phone note on the desktop", arrived);
            db.queryItems("notes", "title=?", new String[] {"From the desktop"});
            assertEquals("desktop note on the phone", 1, db.getCursorCount());
        } finally {
            peer.stop();
        }
    }
}
