/*
 * Drives the link screens through Robolectric. Rows are made directly through TaskDatabase,
 * screens are started with the Screens helpers, and each child's result is handed back by hand
 * with receiveResult. freshStart closes the shared TaskDatabase connection and resets the V2V
 * flag, the tab mode and the cached settings before each test. The link pad is reopened after
 * closing the shared connection, so what it shows comes from what was written. The last test
 * checks that four view-type mapping helpers agree on each table name.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Links between items: a task created from a note's Links menu is linked to the note and opens
 * from the link; VCLinkpad lists, adds and removes an item's links, and they survive a reload;
 * a link row under a task opens the linked note; the view types the screens use name the tables.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {
    /**
     * The Robolectric application that every TaskDatabase and Intent in this class is built on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        // Each test runs on a fresh database file, so a shared connection left open by a previous
        // test is closed before anything reads.
        TaskDatabase.closeShared();
        // These static flags outlive a test in the same JVM, so they are set back to the
        // phone-mode defaults every time.
        V2vConfig.enabled = false;
        AppSettings.setUserTabMode(app, false);
        AppSettings.resetCachedValues();
    }

    @Test
    public void taskCreatedFromANotesLinksMenuIsLinkedAndOpensFromTheLink() {
        long noteId = note("Trip plan");
        VCNotedetail note = openNote(noteId);
        // Row 2 of the Links menu creates a linked task; row 0, used further down, manages links.
        linksMenu(note, 2); // create a linked task
        ShadowActivity.IntentForResult create = startedForResult(note, VCTaskdetail.class);
        // The note must ask with request code 213; receiveResult below replays the task's answer
        // under that same request.
        assertEquals(213, create.requestCode);
        VCTaskdetail task = start(VCTaskdetail.class, create.intent);
        ((TextView) task.findViewById(R.id.tasktitle)).setText("Buy tickets");
        tap(headerButton(task.headerBar, R.drawable.ic_save32));
        waitFor(task::isFinishing);
        // Robolectric does not deliver a child's result by itself, so the task's result code and
        // intent are passed back to the note here.
        shadowOf(note).receiveResult(create.intent, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        idle();
        // The note's link icon must switch to links40 once the new task is linked to it.
        assertEquals(R.drawable.links40, shadowOf(note.linkIconView.getBackground()).getCreatedFromResId());

        linksMenu(note, 0); // manage links
        ShadowActivity.IntentForResult manage = startedForResult(note, VCLinkpad.class);
        // The pad is waited on until it shows exactly one link group.
        VCLinkpad pad = openLinkpad(manage.intent, 1);
        LinkItem linked = pad.linkItems.get(0);
        assertEquals("Buy tickets", linked.getTitle());
        // Type 1 is the task view type, as index 1 maps to tasks in viewTypesNameTheirTables.
        assertEquals(1, linked.getType());
        // llEdit is the group row's open control; clicking it starts VCTaskdetail for a result.
        groupRow(pad, 0).findViewWithTag("llEdit").performClick();
        Intent open = startedForResult(pad, VCTaskdetail.class).intent;
        // ROWID travels as a string extra, so the long row id is compared in its string form.
        assertEquals(Long.toString(linked.getRowId()), open.getStringExtra("ROWID"));
        // The saved task row must also hold the title typed in the editor.
        assertEquals("Buy tickets", stored("tasks", linked.getRowId(), "title"));
    }

    @Test
    public void linkpadAddsAndRemovesLinksAndTheRestSurviveAReload() {
        long noteId = note("Project");
        long first = task("Draft", null);
        long second = task("Review", null);
        long contact = contact("Ada", "Lovelace");
        // A new note has no links, so the pad is waited on until it shows zero groups.
        VCLinkpad pad = openLinkpad(linkpadFor(noteId), 0);

        tap(pad.findViewById(R.id.ll_add_task));
        ShadowActivity.IntentForResult pick = startedForResult(pad, VCTaskpad.class);
        // The picker's answer carries comma-separated row ids and an item type, so one answer adds
        // both tasks as links.
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("ROWIDS", first + "," + second).putExtra("ITEM_TYPE", 1));
        tap(pad.findViewById(R.id.ll_add_contact));
        pick = startedForResult(pad, VCContactpad.class);
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("ROWIDS", Long.toString(contact)).putExtra("ITEM_TYPE", 2));
        // The picked links appear later, so the test polls until all three are there.
        waitFor(() -> pad.linkItems.size() == 3);
        // Tasks (view type 1) come before contacts (2), each group by title.
        assertEquals("[Draft, Review, Ada Lovelace]", titles(pad.linkItems));

        pad.finish();
        // Closing the shared connection makes the next pad open its own and show what was written
        // to the file.
        TaskDatabase.closeShared();
        VCLinkpad reloaded = openLinkpad(linkpadFor(noteId), 3);
        // llpen on group 0 removes that link; Draft sorts first by title, so Draft is the one
        // removed.
        groupRow(reloaded, 0).findViewWithTag("llpen").performClick();
        reloaded.finish();
        TaskDatabase.closeShared();
        VCLinkpad again = openLinkpad(linkpadFor(noteId), 2);
        assertEquals("[Review, Ada Lovelace]", titles(again.linkItems));
    }

    @Test
    public void linkRemovedRightAfterItWasPickedStaysRemoved() {
        long noteId = note("Errands");
        long first = task("Post", null);
        long second = task("Shop", null);
        VCLinkpad pad = openLinkpad(linkpadFor(noteId), 0);
        tap(pad.findViewById(R.id.ll_add_task));
        ShadowActivity.IntentForResult pick = startedForResult(pad, VCTaskpad.class);
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("ROWIDS", first + "," + second).putExtra("ITEM_TYPE", 1));
        // Waits only until the two groups show, then removes the first one at once.
        waitFor(() -> pad.expandableAdapter.getGroupCount() == 2);
        groupRow(pad, 0).findViewWithTag("llpen").performClick();
        pad.finish();
        TaskDatabase.closeShared();
        // Only Shop is left: Post, first by title, was the link removed, and the removal outlasts
        // the reload.
        assertEquals("[Shop]", titles(openLinkpad(linkpadFor(noteId), 1).linkItems));
    }

    @Test
    public void linkRowUnderATaskOpensTheLinkedNote() {
        long taskId = task("Shop", null);
        // SaveParams names the task, type 1, as the link parent, so createNote links the new note
        // to it.
        SaveParams parent = new SaveParams();
        parent.linkParentId = taskId;
        parent.linkParentType = 1;
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        long noteId = db.createNote("Recipe", "Recipe body", "", -1L, "", "", Integer.valueOf(0), "", parent);
        // The web's smart-link list reads the same view types.
        db.querySmartLinks("Shop", true);
        // The first smart-link row for "Shop" must carry itemtype 1, the task view type.
        db.moveToPosition(0);
        assertEquals(1, db.getInt("itemtype"));
        db.close();
        VCTaskdetail task = start(VCTaskdetail.class, new Intent(app, VCTaskdetail.class)
                .putExtra("ACTION", "EDIT").putExtra("ROWID", Long.toString(taskId)));
        // The one link row under the task is the note created above.
        assertEquals(1, task.linksLayout.getChildCount());
        task.linksLayout.getChildAt(0).performClick();
        Intent open = shadowOf(task).getNextStartedActivity();
        assertEquals(VCNotedetail.class.getName(), open.getComponent().getClassName());
        // The link row must pass the note's own id, as a string.
        assertEquals(Long.toString(noteId), open.getStringExtra("ROWID"));
    }

    @Test
    public void viewTypesNameTheirTables() {
        // Indexed by view type 0 to 3.
        String[] tables = {"events", "tasks", "contacts", "notes"};
        // For each view type, three routes must give the same table: view type to id to table,
        // view type to key to table, and view type to item type to name.
        for (int viewType = 0; viewType < 4; viewType++) {
            assertEquals(tables[viewType], AppUtils.getTableName(AppUtils.mapViewTypeToId(viewType)));
            assertEquals(tables[viewType], AppUtils.getTableName(AppUtils.getItemTypeKey(viewType)));
            assertEquals(tables[viewType], AppUtils.itemTypeName(AppUtils.convertItemType(viewType)));
        }
    }

    // ---------------------------------------------------------------- helpers

    private long note(String title) {
        // Each helper opens and closes its own TaskDatabase, so its row is written before any
        // screen reads it.
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // The body is the title plus " body"; -1L and the empty strings fill the fields a plain
        // note leaves unset.
        long id = db.insertNote(title, title + " body", "", -1L, "", "", 0, "", null);
        db.close();
        return id;
    }

    private long task(String title, ItemDetails details) {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        TaskItem task = new TaskItem();
        task.subject = title;
        // details may be null, as every caller here passes it.
        long id = db.insertTask(task, -1L, null, Integer.valueOf(0), details);
        db.close();
        return id;
    }

    private long contact(String first, String last) {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        ContactData contact = new ContactData();
        contact.firstName = first;
        contact.lastName = last;
        // Returns the new contact's row id, used as a link target.
        long id = db.addContact(contact);
        db.close();
        return id;
    }

    /** The note opened as the notepad opens a listed note. */
    private VCNotedetail openNote(long id) {
        // ACTION EDIT with the row id as a string under ROWID is the form the detail screens are
        // opened with here.
        Intent intent = new Intent(app, VCNotedetail.class).putExtra("ACTION", "EDIT").putExtra("ROWID", Long.toString(id));
        return start(VCNotedetail.class, intent);
    }

    /** Presses the note's link button and picks the Links menu's row. */
    private static void linksMenu(VCNotedetail note, int row) {
        ((View) note.linkIconView.getParent()).performClick();
        // The link button's menu is the latest AlertDialog shown.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(row);
        // Runs the work the chosen row posted, so the activity it starts is queued before the
        // caller looks for it.
        idle();
    }

    private Intent linkpadFor(long noteId) {
        // ITEM_TYPE 3 is the note view type (notes are index 3 in viewTypesNameTheirTables); here
        // ROWID is a long, unlike the string that the detail screens take.
        return new Intent(app, VCLinkpad.class).putExtra("ITEM_TYPE", 3).putExtra("ROWID", noteId);
    }

    private VCLinkpad openLinkpad(Intent intent, int links) {
        VCLinkpad pad = start(VCLinkpad.class, intent);
        // The adapter only exists once the pad has loaded, so the null check comes first; polling
        // for an exact group count lets a test wait for zero as well.
        waitFor(() -> pad.expandableAdapter != null && pad.expandableAdapter.getGroupCount() == links);
        return pad;
    }

    private static LinearLayout groupRow(VCLinkpad pad, int group) {
        // A fresh group view built by the adapter with no convert view, so its tagged buttons can
        // be clicked without laying out the list.
        return (LinearLayout) pad.expandableAdapter.getGroupView(group, false, null, pad.expandableList);
    }

    /**
     * Renders titles in list order, e.g. "[Draft, Review]", the form the assertions compare
     * against.
     */
    private static String titles(ArrayList<LinkItem> items) {
        ArrayList<String> titles = new ArrayList<>();
        for (LinkItem item : items) titles.add(item.getTitle());
        return titles.toString();
    }
}
