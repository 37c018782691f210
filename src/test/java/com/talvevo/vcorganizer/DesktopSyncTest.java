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
import android.widget.TextView;

import com.talvevo.stubs.desktop.DesktopPeer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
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
 * checks; AutoSync's Remove, answered Yes, removes that host alone. From StartApp's Sync tile: new phone events each reach the desktop, the summary counts one
 * created item per new item and one updated per edit, a desktop category stays one on each side, a
 * note deleted on either side goes from the other, and nothing that came from the desktop goes back.
 * On the pairing screen, another device's pair request gets the passcode the screen shows and a fresh key.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopSyncTest {
    private final DesktopPeer peer = new DesktopPeer(null, "DESKTOP-PEER", "");
    private int port;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startDesktop() throws Exception {
        port = freePort();
        peer.start(port);
    }

    @After
    public void stopDesktop() throws Exception {
        peer.stop();
        TimeZone.setDefault(zone);
    }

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
        AutoSyncHostRecord host = new AutoSyncHostRecord(); // a host that a sync from the auto-sync screen added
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

    @Test
    public void autoSyncRemoveYesRemovesThatHostAlone() {
        ContactDatabase db = phone();
        for (String name : new String[] {"OFFICE-PC", "HOME-PC"}) { // hosts that licensed syncs from Add host stored; the trial stores none
            AutoSyncHostRecord host = new AutoSyncHostRecord();
            host.hostname = name;
            host.address = "127.0.0.1";
            host.mode = "W";
            db.saveHostRecord(host);
        }
        AutoSyncManage screen = Screens.start(AutoSyncManage.class, new Intent());
        for (int i = 0; i < screen.hostsLayout.getChildCount(); i++)
            if (Screens.text(screen.hostsLayout.getChildAt(i)).contains("OFFICE-PC")) Screens.tap(removeButton(screen.hostsLayout.getChildAt(i)));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove host from sync?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        String shown = Screens.text(screen.hostsLayout);
        assertTrue(shown, shown.contains("HOME-PC") && !shown.contains("OFFICE-PC"));
        db.select("autosync", null, null);
        assertEquals("one host left", 1, db.getCount());
        db.moveToFirst();
        assertEquals("HOME-PC", db.getString("hostname"));
    }

    /** The Remove button (under the delete-host icon) in a host's panel. */
    private static android.view.View removeButton(android.view.View view) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.deletehost) return (android.view.View) view.getParent();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = removeButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void twoNewPhoneEventsBothReachTheDesktop() throws Exception {
        ContactDatabase db = phone();
        for (String title : new String[] {"Dentist", "Plumber"}) {
            EventData event = new EventData();
            event.title = title;
            event.start = "202503101000";
            event.end = "202503101100";
            db.insertEvent(event);
        }
        syncFromTile(1);
        assertEquals("[Dentist, Plumber]", titles(peer.getItems("events")).toString());
    }

    @Test
    public void theSummaryShowsOneCreatedPerNewItemAndOneUpdatedPerEdit() throws Exception {
        String[][] items = {{"notes", "<vc_title>Agenda</vc_title>"}, {"events", "<vc_title>Review</vc_title><vc_start>202503101000</vc_start><vc_end>202503101100</vc_end>"},
                {"tasks", "<vc_title>Report</vc_title>"}, {"contacts", "<vc_FirstName>Ada</vc_FirstName><vc_LastName>Byron</vc_LastName>"}};
        String[] ids = new String[items.length];
        for (int i = 0; i < items.length; i++) ids[i] = peer.putItem(items[i][0], null, items[i][1]);
        String summary = syncFromTile(1);
        for (String type : new String[] {"Notes", "Events", "Tasks", "Contacts"})
            assertTrue(summary, summary.contains(type + " Created: 1\n" + type + " Updated: 0\n"));

        Thread.sleep(1100); // the edits come a second after the last sync
        for (int i = 0; i < items.length; i++) peer.putItem(items[i][0], ids[i], items[i][1] + "<vc_body>edited there</vc_body>");
        summary = syncFromTile(2);
        for (String type : new String[] {"Notes", "Events", "Tasks", "Contacts"})
            assertTrue(summary, summary.contains(type + " Created: 0\n" + type + " Updated: 1\n"));
    }

    @Test
    public void aDesktopCategoryIsKeptOnceOnEachSide() throws Exception {
        ContactDatabase db = phone();
        peer.putItem("categories", null, "<vc_name>Garden</vc_name><vc_olcolorcode>5</vc_olcolorcode>");
        assertTrue(syncFromTile(1).contains("Categories Created: 1\nCategories Updated: 0\n"));
        ArrayList<String> names = new ArrayList<>();
        for (DesktopPeer.Item item : peer.getItems("categories")) names.add(AppUtils.extractVcTagValue(item.xml, "name"));
        assertEquals("the desktop's category, once", "[Garden]", names.toString());
        assertEquals("Garden", db.getCategoriesText());
    }

    @Test
    public void aNoteDeletedOnEitherSideIsGoneFromTheOtherAfterTheNextSync() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // ahead of UTC, where deletion times (UTC) fall before a local sync mark
        ContactDatabase db = phone();
        peer.putItem("notes", null, "<vc_title>Desktop keeps</vc_title>");
        String desktopDeletes = peer.putItem("notes", null, "<vc_title>Desktop deletes</vc_title>");
        for (String title : new String[] {"Phone keeps", "Phone deletes", "Phone deletes too"}) db.insertNote(title, "", "", 0L, "", "", 0, "", new ItemDetails());
        syncFromTile(1);
        assertEquals("[Desktop deletes, Desktop keeps, Phone deletes, Phone deletes too, Phone keeps]", titles(peer.getItems("notes")).toString());

        for (String title : new String[] {"Phone deletes", "Phone deletes too"}) { // as the note screen's Delete does
            db.queryItems("notes", "title=?", new String[] {title});
            db.deleteItem("notes", db.getCursorLong("_id"), false, new ItemDetails());
        }
        peer.deleteItem("notes", desktopDeletes);
        String summary = syncFromTile(2);
        assertEquals("[Desktop keeps, Phone keeps]", titles(peer.getItems("notes")).toString());
        assertEquals("[Desktop keeps, Phone keeps]", phoneTitles(db).toString());
        assertTrue(summary, summary.contains("Notes Deleted: 1\n"));
        syncFromTile(3);
        assertEquals("no deletion goes again", 0, peer.getReceivedCount());
    }

    @Test
    public void itemsJustReceivedAreNotSentBackAndASecondSyncMovesNothing() throws Exception {
        ContactDatabase db = phone();
        db.insertNote("From the phone", "", "", 0L, "", "", 0, "", new ItemDetails());
        peer.putItem("notes", null, "<vc_title>From the desktop</vc_title>");
        peer.putItem("events", null, "<vc_title>Desktop meeting</vc_title><vc_start>202503101000</vc_start><vc_end>202503101100</vc_end>");
        syncFromTile(1);
        assertEquals("[From the desktop, From the phone]", phoneTitles(db).toString());
        assertEquals("only the phone's note goes to the desktop", 1, peer.getReceivedCount());

        String summary = syncFromTile(2);
        assertEquals("nothing goes to the desktop", 0, peer.getReceivedCount());
        assertFalse(summary, summary.matches("(?s).*(Created|Updated|Deleted): [1-9].*"));
    }

    /**
     * The folder manager lists each synced folder once: under the sync group its move row put it in, else under the primary
     * group. A group's count, its Browse and its Delete in group are its folders' items, though group and folder ids overlap. A folder's Unlink
     * puts it back under the primary group, and Delete group on the emptied group takes the group away (and adds none).
     */
    @Test
    public void folderManagerListsEachFolderOnceUnderItsGroupWhichCountsAndBrowsesItsFoldersItems() {
        ContactDatabase db = phone();
        long[] ids = new long[2];
        String[] names = {"Inbox", "Projects"};
        for (int i = 0; i < 2; i++) { // as a folder sync from the desktop's Outlook stores them
            FolderEntity folder = new FolderEntity("store", "notes");
            folder.folderEntryId = folder.folderName = folder.displayName = names[i];
            ids[i] = db.resolveFolderRowId(folder, 1);
        }
        for (String title : new String[] {"Inbox note 1", "Inbox note 2"}) db.insertNote(title, "", "", ids[0], "", "", 0, "", new ItemDetails()); // Projects stays empty: only an empty folder may join a group
        long group = db.addFolder(ids[1]);
        assertEquals("the group's id is Inbox's", ids[0], group);
        db.renameGroup(group, "Work");
        SyncGroupList screen = Screens.start(SyncGroupList.class, new Intent());
        FolderTreeAdapter tree = screen.folderAdapter;
        for (int g = 0; g < tree.getGroupCount(); g++) // the group's move row offers the folders; Projects goes in
            if ("Work".equals(name(tree.getGroupView(g, true, null, screen.folderList)))) { screen.folderList.expandGroup(g); screen.folderList.setSelectedGroup(g); }
        Screens.idle();
        Screens.tap(screen.folderList.findViewWithTag("llLink"));
        android.widget.ListView offered = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < offered.getCount(); i++)
            if ("Projects".equals(String.valueOf(offered.getItemAtPosition(i)))) offered.performItemClick(null, i, i);
        Screens.idle();
        assertEquals("[Primary group ( 2 ): Inbox, Work ( 0 ): Projects]", shownGroups(screen));

        db.insertNote("Projects note", "", "", ids[1], "", "", 0, "", new ItemDetails()); // as the next folder sync stores it

        for (int g = 0; g < tree.getGroupCount(); g++) // scrolls to Work's own row, under its folders
            if ("Work".equals(name(tree.getGroupView(g, true, null, screen.folderList)))) screen.folderList.setSelectedChild(g, tree.getChildrenCount(g) - 1, true);
        Screens.idle();
        tapGroupMenu(screen); // the one group open
        android.widget.ListView menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView(); // the group's Menu
        String actions = "";
        for (int i = 0; i < menu.getCount(); i++) actions += menu.getItemAtPosition(i) + ", ";
        assertEquals("Browse, Delete in group, Delete group, Rename group, ", actions);
        menu.performItemClick(null, 0, 0);
        FolderItemsList items = Screens.start(FolderItemsList.class, Screens.startedForResult(screen, FolderItemsList.class).intent);
        String listed = Screens.text(items.listView);
        assertTrue("Work's items: Projects' note alone, not " + listed, items.listView.getCount() == 1 && listed.contains("Projects note"));
        tapGroupMenu(screen); // Work's Menu: Delete in group, Yes takes Projects' note alone
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Screens.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.waitFor(() -> shownGroups(screen).contains("Work ( 0 )"));
        assertEquals("[Primary group ( 2 ): Inbox, Work ( 0 ): Projects]", shownGroups(screen));

        tapFolderMenu(screen, "Projects"); // Projects' Menu: Unlink folder, Yes
        menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Unlink folder", String.valueOf(menu.getItemAtPosition(3)));
        menu.performItemClick(null, 3, 3);
        Screens.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.idle();
        assertEquals("[Primary group ( 2 ): Inbox Projects, Work ( 0 ):]", shownGroups(screen));
        tapGroupMenu(screen); // Work's Menu, now on its own row: Delete group, Yes
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Screens.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.idle();
        assertEquals("[Primary group ( 2 ): Inbox Projects]", shownGroups(screen));
    }

    /** Delete in folder, Yes, on a synced folder of events takes its event off the calendar that listed it. */
    @Test
    public void deleteInFolderTakesItsEventOffTheCalendar() {
        ContactDatabase db = phone();
        FolderEntity folder = new FolderEntity("store", "events"); // as a folder sync from the desktop's Outlook stores it
        folder.folderEntryId = folder.folderName = folder.displayName = "Calendar";
        EventData event = new EventData();
        event.title = "Board meeting";
        event.start = AppUtils.formatDateKey(java.util.Calendar.getInstance()) + "1000";
        event.end = AppUtils.formatDateKey(java.util.Calendar.getInstance()) + "1100";
        event.folderId = db.resolveFolderRowId(folder, 1);
        event.reminderSet = "True";
        db.insertEvent(event);
        db.refreshReminders(); // its reminder row, as the rebuild after a sync writes it
        assertEquals(1, db.countWhere("notifications", "itemid=? and itemtype=0", Long.toString(event.rowId)));
        assertTrue("today's month lists it", monthFromTile().contains("Board meeting"));
        SyncGroupList screen = Screens.start(SyncGroupList.class, new Intent());
        for (int g = 0; g < screen.folderAdapter.getGroupCount(); g++)
            if (screen.folderAdapter.getChildrenCount(g) > 0 && "Calendar".equals(name(screen.folderAdapter.getChildView(g, 0, false, null, screen.folderList)))) screen.folderList.expandGroup(g);
        Screens.idle();
        tapFolderMenu(screen, "Calendar"); // its Menu: Delete in folder, Yes
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Screens.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.waitFor(() -> db.getFolderItemCount(event.folderId) == 0);
        assertEquals("the month, opened again, no longer lists it", "[]", monthFromTile());
        assertEquals("its reminder goes with it", 0, db.countWhere("notifications", "itemid=? and itemtype=0", Long.toString(event.rowId)));
    }

    /** StartApp, the Events tile: the titles the month lists. */
    private static String monthFromTile() {
        VCMain main = Screens.openMain();
        Screens.tapTile(main, R.string.event_name);
        VCCalendar calendar = Screens.start(VCCalendar.class, Screens.startedForResult(main, VCCalendar.class).intent);
        Screens.waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        return Screens.shown(calendar).toString();
    }

    /**
     * GARDEN-PC's folder Letters in group Trips of the same row id: its Menu offers Unlink folder, and Update machine name
     * shows the machine, says what the name is for and renames the machine's folders; the next folder sync finds the machine.
     */
    @Test
    public void aFolderInAGroupOfItsOwnIdUnlinksAndUpdateMachineNameRenamesItsMachine() {
        ContactDatabase db = phone();
        MachineCache.clearBuffer(); // as folder syncs from OFFICE-PC, then GARDEN-PC store their machines and GARDEN-PC's folder
        MachineCache.getMachineRowId(db, "OFFICE-PC", "store");
        long machine = MachineCache.getMachineRowId(db, "GARDEN-PC", "store");
        FolderEntity folder = new FolderEntity("store", "notes");
        folder.folderEntryId = folder.folderName = folder.displayName = "Letters";
        long letters = db.resolveFolderRowId(folder, machine);
        long group = db.addFolder(letters);
        assertEquals("the group's id is Letters'", letters, group);
        db.renameGroup(group, "Trips");
        db.addFolderToGroup(group, letters);
        SyncGroupList screen = Screens.start(SyncGroupList.class, new Intent());
        for (int g = 0; g < screen.folderAdapter.getGroupCount(); g++)
            if ("Trips".equals(name(screen.folderAdapter.getGroupView(g, true, null, screen.folderList)))) { screen.folderList.expandGroup(g); screen.folderList.setSelectedChild(g, 0, true); }
        Screens.idle();
        tapFolderMenu(screen, "GARDEN-PC: Letters"); // Letters' Menu
        android.widget.ListView menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Unlink folder", String.valueOf(menu.getItemAtPosition(3)));
        menu.performItemClick(null, 2, 2);
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update machine name:\nGARDEN-PC", String.valueOf(shadowOf(dialog).getTitle()));
        android.view.ViewGroup field = (android.view.ViewGroup) shadowOf(dialog).getView();
        assertEquals("The name shown on this phone for the folders of this machine. ", Screens.text(field.getChildAt(1)));
        ((TextView) field.getChildAt(0)).setText("Garden laptop");
        Screens.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.idle();
        String rows = "";
        for (int i = 0; i < screen.folderList.getChildCount(); i++) rows += name(screen.folderList.getChildAt(i)) + ",";
        assertTrue(rows, rows.contains("Garden laptop: Letters,"));
        MachineCache.clearBuffer();
        assertEquals("the next folder sync from GARDEN-PC finds its machine", machine, MachineCache.getMachineRowId(db, "GARDEN-PC", "store"));
    }

    /** Taps the Menu button of the one group row shown. */
    private static void tapGroupMenu(SyncGroupList screen) {
        for (int i = 0; i < screen.folderList.getChildCount(); i++) {
            android.view.View menuButton = screen.folderList.getChildAt(i).findViewWithTag("llEditGroup");
            if (menuButton != null && menuButton.isShown()) { Screens.tap(menuButton); return; }
        }
    }

    /** Taps the Menu button of the shown folder row of that name. */
    private static void tapFolderMenu(SyncGroupList screen, String folder) {
        for (int i = 0; i < screen.folderList.getChildCount(); i++)
            if (folder.equals(name(screen.folderList.getChildAt(i)))) Screens.tap(screen.folderList.getChildAt(i).findViewWithTag("llEdit"));
    }

    /** Each listed group that is Work or holds Inbox or Projects, as "name ( count ): its folders". */
    private static String shownGroups(SyncGroupList screen) {
        FolderTreeAdapter tree = screen.folderAdapter;
        ArrayList<String> shown = new ArrayList<>();
        for (int g = 0; g < tree.getGroupCount(); g++) {
            android.view.View head = tree.getGroupView(g, true, null, screen.folderList);
            String row = name(head) + " " + Screens.text(head.findViewWithTag("edit")).trim() + ":";
            for (int c = 0; c < tree.getChildrenCount(g); c++) row += " " + name(tree.getChildView(g, c, false, null, screen.folderList));
            if (row.contains("Inbox") || row.contains("Projects") || row.startsWith("Work")) shown.add(row.trim());
        }
        return shown.toString();
    }

    /** The sync screen's header Back, as the phone's own Back, closes it. */
    @Test
    public void noteSyncHeaderBackClosesTheScreen() {
        VCMain main = Screens.openMain();
        Screens.tapTile(main, R.string.sync_name);
        NoteSync screen = Screens.start(NoteSync.class, Screens.startedForResult(main, NoteSync.class).intent);
        Screens.tap(screen.activityHeader.getBackButton());
        assertTrue(screen.isFinishing());
    }

    /** Another device's pair request on the pairing screen: the screen shows the passcode it sends back, with a fresh key that is not this phone's id and clock. */
    @Test
    public void aPairRequestGetsThePasscodeTheScreenShowsAndAFreshKey() throws Exception {
        int broadcastPort = V2vConfig.broadcastPort;
        com.talvevo.vcorganizer.messaging.AesCrypto envelope = new com.talvevo.vcorganizer.messaging.AesCrypto("V2V_KEY_PLACEHOLDER");
        try (java.net.DatagramSocket other = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"))) {
            other.setSoTimeout(15000);
            V2vConfig.broadcastPort = freePort();
            VCMain main = Screens.openMain();
            Screens.tapTile(main, R.string.lb_direct_connect);
            ActivityController<VCDirectConnect> controller = Robolectric.buildActivity(VCDirectConnect.class, Screens.startedForResult(main, VCDirectConnect.class).intent).setup();
            Screens.waitFor(() -> controller.get().listenSocket != null);
            int listening = V2vConfig.broadcastPort;
            V2vConfig.broadcastPort = other.getLocalPort(); // the reply goes to this port of the requester
            byte[] request = envelope.encrypt(AppUtils.wrapXMLField("v2v_action_code", "V2V_SYNC_PAIR_REQUEST")
                    + AppUtils.wrapXMLField("vv_duid", "OTHER-1") + AppUtils.wrapXMLField("device_id", "OTHER-DEVICE")).getBytes();
            other.send(new java.net.DatagramPacket(request, request.length, java.net.InetAddress.getByName("127.0.0.1"), listening));
            java.net.DatagramPacket reply = new java.net.DatagramPacket(new byte[4096], 4096);
            other.receive(reply);
            String content = AppUtils.extractVcTagValue(envelope.decrypt(new String(reply.getData(), 0, reply.getLength()).trim()), "v2v_msg_content");
            Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
            TextView code = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_code);
            assertEquals(AppUtils.extractVcTagValue(content, "v2v_passcode").substring(0, 6), code.getText().toString());
            String key = AppUtils.extractVcTagValue(content, "machine_enc_key");
            assertFalse(key, key.isEmpty() || key.startsWith(AppUtils.getAndroidId(main).toUpperCase()));
            controller.destroy();
        } finally {
            V2vConfig.broadcastPort = broadcastPort;
        }
    }

    private static String name(android.view.View row) {
        return ((TextView) row.findViewWithTag("strName")).getText().toString().trim();
    }

    /**
     * StartApp, the Sync tile, and a Wi-Fi sync from NoteSync to the desktop's port on this machine; waits for it to end
     * and returns the summary the screen shows, then leaves the screen.
     */
    private String syncFromTile(int sessions) throws Exception {
        VCMain main = Screens.openMain();
        Screens.tapTile(main, R.string.sync_name);
        ActivityController<NoteSync> controller = Robolectric.buildActivity(NoteSync.class, Screens.startedForResult(main, NoteSync.class).intent).setup();
        NoteSync screen = controller.get();
        screen.addressEdit.setText("127.0.0.1");
        screen.syncPort = port;
        screen.wifiRadio.performClick();
        screen.syncOkButton.performClick();
        Screens.waitFor(() -> peer.getSessionCount() == sessions);
        screen.syncThread.join(30000);
        Screens.idle(); // the screen shows the summary
        String summary = ((TextView) screen.findViewById(R.id.sync_log)).getText().toString();
        controller.destroy();
        return summary;
    }

    private static ContactDatabase phone() {
        ContactDatabase db = new ContactDatabase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static TreeSet<String> titles(List<DesktopPeer.Item> items) {
        TreeSet<String> titles = new TreeSet<>();
        for (DesktopPeer.Item item : items) titles.add(AppUtils.extractVcTagValue(item.xml, "title"));
        return titles;
    }

    private static TreeSet<String> phoneTitles(ContactDatabase db) {
        TreeSet<String> titles = new TreeSet<>();
        db.queryItems("notes", null, (String[]) null);
        for (; !db.isCursorAfterLast(); db.cursorNext()) titles.add(db.getCursorString("title"));
        db.closeCursor();
        return titles;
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

    @Test
    public void tappingTheNonePairedRowOfTheDevicePickerPicksNoDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        android.widget.ListView paired = (android.widget.ListView) picker.findViewById(R.id.paired_devices);
        TextView row = (TextView) paired.getAdapter().getView(0, null, paired);
        assertEquals(picker.getString(R.string.none_paired), row.getText().toString());
        paired.performItemClick(row, 0, 0);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertFalse(picker.isFinishing());
    }
}
