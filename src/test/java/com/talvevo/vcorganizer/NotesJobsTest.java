/*
 * Drives the notes screens and the screens around them end to end in Robolectric, starting each
 * session through StartApp with a launcher intent. A child screen started for a result is taken
 * from its parent's shadow and started with that intent. Its result code and intent are then
 * passed back with receiveResult, because Robolectric does not return them on its own. Stored
 * state is read straight from TaskDatabase through a new connection each time. Static flags are
 * reset in freshStart, and again inside tests that imitate a new process. noteRequest carries the
 * intent of the last note opened from the list, so a test can return that note's result or start
 * the same note again.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notes jobs from StartApp on: VCMain's tiles and the chosen start screen, a note created,
 * found, replaced in, categorized, filtered, sorted and deleted (also from the list's long-press menu),
 * grouped by category, auto-saved as a draft, given attachments, the Day/night tile's theme, the app password asked on the next
 * start, a category added and the report, an icon picked for a task; then the rules they rest on
 * (the login, the trial and what the settings say of it, and the licence check that always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {
    /**
     * The Robolectric application that the intents, preferences and databases here are built on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openNote to the intent it started; read by tests that pass the note's result back or
     * start the same note again.
     */
    private Intent noteRequest;

    @Before
    public void freshStart() {
        // The shared connection would still point at the previous test's database file.
        TaskDatabase.closeShared();
        // Logged out, in phone mode and with no cached settings (earlier tests may leave them).
        AppUtils.currentDate = null;
        V2vConfig.enabled = false;
        AppSettings.setUserTabMode(app, false);
        AppSettings.resetCachedValues();
    }

    @Test
    public void startShowsTheTilesAndAfterChoosingTasksTheTaskList() {
        // launch() runs StartApp and returns the intent StartApp used to start VCMain; start then
        // creates VCMain from it.
        VCMain main = start(VCMain.class, launch());
        // listed flattens the grid's adapter rows into their texts, so tile titles can be searched
        // as one string.
        String tiles = listed(main.gridView).toString();
        for (int title : new int[] {R.string.note_name, R.string.task_name, R.string.contact_name, R.string.event_name})
            assertTrue(tiles, tiles.contains(app.getString(title)));
        // Sync folders are an enterprise feature: in the trial there is no Folder tile.
        assertFalse(tiles, tiles.contains(app.getString(R.string.title_folder)));

        // Choosing a default start screen restarts the app: StartAppService is started, then
        // StartApp, and StartApp starts the chosen task list.
        chooseMenu(main.header, R.string.default_start_task);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StartAppService.class.getName(), service.getComponent().getClassName());
        // Services are not run automatically here; creating it runs the work that leads to the
        // restart.
        Robolectric.buildService(StartAppService.class, service).create();
        // waitForStart polls for up to 10 s, because StartApp is started only after the service's
        // work.
        Intent restart = waitForStart(StartApp.class);
        Robolectric.buildActivity(StartApp.class, restart).setup();
        VCTaskpad tasks = start(VCTaskpad.class, nextStarted(VCTaskpad.class));
        // The task list stays open, so it was not redirected or closed on start.
        assertFalse(tasks.isFinishing());
    }

    @Test
    public void noteCreatedInTheEditorIsListedAndFound() {
        VCNotepad pad = openNotes();
        // Only the first line of the typed body becomes the listed title, so "Shopping list" is
        // looked for rather than the whole text.
        createNote(pad, "Shopping list\nmilk and bread");
        assertTrue(notesListed(pad).toString(), notesListed(pad).contains("Shopping list"));

        VCMain main = start(VCMain.class, launch());
        tap(headerButton(main.header, R.drawable.ic_search32));
        // The search screen is started from VCMain for a result; its intent is taken from VCMain's
        // shadow and started by hand.
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        search.searchText.setText("bread");
        tap(search.findViewById(R.id.ll_search));
        // "bread" appears only in the body's second line, so a hit shows that the body is searched
        // and not only the title.
        waitFor(() -> listed(search.listContainer).toString().contains("Shopping list"));
    }

    /** Search "the" lists a note, a task, a contact and a diary entry, each with its own icon (the note with its category's colour); a tapped row opens that item. */
    @Test
    public void aSearchResultOpensItsOwnItemWithItsIconAndColour() {
        // Cell 2 gives Work the colour named colorNames[2], which the note's result row is checked
        // against below.
        addCategory("Work");
        VCNotepad pad = openNotes();
        long note = createNote(pad, "The shopping\nbread");
        // For this note the action starts VCCategorize for a result, taken next from the pad's
        // shadow.
        pad.performNoteAction(note);
        VCCategorize categorize = start(VCCategorize.class, shadowOf(pad).getNextStartedActivityForResult().intent);
        row(categorize, "Work").performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();
        addTaskAndDiaryEntry();
        ContactEdit contact = addFrom(R.string.contact_name, VCContactpad.class, R.id.search_contact_index_add, ContactEdit.class);
        // The first-name field is found among the touchables by its tag, and gets a touch-down
        // before its text, as a user's tap would give it.
        for (View field : contact.getWindow().getDecorView().getTouchables())
            if (field instanceof EditText && "FirstName".equals(field.getTag())) {
                field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                ((EditText) field).setText("Theo");
            }
        // The header's left button closes the contact editor; the contact is then found by the
        // search, so it was stored.
        tap(contact.header.getLeftButton());
        waitFor(contact::isFinishing);

        // All four titles contain "the" when case is ignored, e.g. "Theo" and "The lake walk", so
        // one search lists each kind.
        VCSearchpad search = search("the");
        // Each entry: the title, the icon resource, the screen a tap opens, and the table that
        // holds the item.
        Object[][] kinds = {{"The shopping", R.drawable.note32, VCNotedetail.class, "notes"}, {"The tax return", R.drawable.task32, VCTaskdetail.class, "tasks"},
                {"Theo", R.drawable.contacts32, VCContactdetail.class, "contacts"}, {"The lake walk", R.drawable.calendar32, VCEventpad.class, "events"}};
        for (Object[] kind : kinds) {
            View row = resultRow(search, (String) kind[0]);
            assertEquals(kind[0].toString(), kind[1], shadowOf(((ImageView) row.findViewWithTag("img")).getDrawable()).getCreatedFromResId());
            int bar = ((ColorDrawable) row.findViewWithTag("ll_cat").getBackground()).getColor();
            // Only the note has a category; every other row's bar must show the colour given for
            // an empty name.
            assertEquals(kind[0].toString(), CategoryColors.getDefaultColorByName(kind[3].equals("notes") ? CategoryColors.colorNames[2] : ""), bar);
            tap(row);
            Intent opened = startedForResult(search, (Class<? extends Activity>) kind[2]).intent;
            TaskDatabase db = new TaskDatabase(app);
            db.open();
            // Contacts are looked up by FirstName and the rest by title; the ROWID the tap passed
            // must be that row's id.
            long id = db.firstId((String) kind[3], (kind[3].equals("contacts") ? "FirstName" : "title") + "=?", (String) kind[0]);
            db.close();
            assertEquals(Long.toString(id), opened.getStringExtra("ROWID"));
        }
    }

    /** With Tasks and Events unticked in the search options, the task and the diary entry are not listed. */
    @Test
    public void untickedKindsAreNotSearched() {
        createNote(openNotes(), "The shopping\nbread");
        addTaskAndDiaryEntry();
        VCMain main = start(VCMain.class, launch());
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        // ll_set opens the search options as a multi-choice dialog.
        tap(search.findViewById(R.id.ll_set));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Running the looper lays the dialog's list out, so getChildAt finds its rows.
        idle();
        // Clicking rows 3 and 4 unticks them; performItemClick needs the row view, its position
        // and its id.
        for (int item : new int[] {3, 4}) options.getListView().performItemClick(options.getListView().getChildAt(item), item, item);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        search.searchText.setText("the");
        tap(search.findViewById(R.id.ll_search));
        // The note is waited for first, so the task and diary entry are missing from a finished
        // result list rather than from an empty one.
        waitFor(() -> listed(search.listContainer).toString().contains("The shopping"));
        String found = listed(search.listContainer).toString();
        assertFalse(found, found.contains("The tax return") || found.contains("The lake walk"));
    }

    /** "Search include note" (the options' first row): a word only in the diary entry's text is found with it ticked, not without; after a new start the options show it and autostart as stored. */
    @Test
    public void diaryEntrysTextIsSearchedOnlyWithIncludeNote() {
        addTaskAndDiaryEntry();
        // "tax" is in the diary text "Tax-free day out" but not in its title "The lake walk", so
        // with the default options the entry is not found.
        VCSearchpad search = search("tax");
        String found = listed(search.listContainer).toString();
        assertFalse(found, found.contains("The lake walk"));
        tap(search.findViewById(R.id.ll_set));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        // Rows 0 and 1 are ticked: including note text, and autostart.
        for (int item : new int[] {0, 1}) options.getListView().performItemClick(options.getListView().getChildAt(item), item, item);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(search.findViewById(R.id.ll_search));
        waitFor(() -> listed(search.listContainer).toString().contains("The lake walk"));

        // Both are statics, so without clearing them the next check would see this run's values
        // instead of the stored ones.
        AppUtils.checkedFlag = AppUtils.searchAutostart = false; // the next start, in a new process, begins with neither
        VCMain main = start(VCMain.class, launch());
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad again = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        tap(again.findViewById(R.id.ll_set));
        options = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        // Both rows come back ticked only if they were stored and read back on the new start.
        assertTrue(options.getListView().isItemChecked(0) && options.getListView().isItemChecked(1));
    }

    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchAndReplaceInANote() {
        // The 320dp width and native graphics give real text widths, which hintsShow measures.
        VCNotepad pad = openNotes();
        long id = createNote(pad, "Plan\nred car, red door");
        VCNotedetail note = openNote(pad, "Plan");
        // The note opens for reading, as settingToOpenNotesForEditingApplies shows, so Edit is
        // chosen before Replace.
        chooseMenu(note.headerBar, R.string.menu_edit);
        chooseMenu(note.headerBar, R.string.replace);
        assertEquals(View.VISIBLE, note.replaceField.getVisibility());
        hintsShow(note.searchField, note.replaceField);
        note.searchField.setText("red");
        note.replaceField.setText("blue");
        // Both "red" become "blue", and the "Plan" title line is left as it was.
        note.replaceAllButton.performClick();
        assertEquals("Plan\nblue car, blue door", note.bodyEditText.getText().toString());
        tap(headerButton(note.headerBar, R.drawable.ic_save32));
        waitFor(note::isFinishing);
        // After the save, the stored body equals the editor's text.
        assertEquals("Plan\nblue car, blue door", Screens.stored("notes", id, "body"));

        // The same row in the note editor that a task's body opens.
        VCTaskdetail task = addFrom(R.string.task_name, VCTaskpad.class, R.id.task_ll_add, VCTaskdetail.class);
        // The task's body frame opens EditNote for a result.
        tap(task.findViewById(R.id.task_tb_body_frame));
        EditNote taskNote = start(EditNote.class, startedForResult(task, EditNote.class).intent);
        taskNote.noteEditor.setText("red car");
        chooseMenu(taskNote.header, R.string.replace);
        hintsShow(taskNote.searchField, taskNote.replaceField);
        taskNote.searchField.setText("red");
        taskNote.replaceField.setText("blue");
        // In this editor the replace-all control is the button labelled All in the replace row.
        tap(button(taskNote.replaceRow, app.getString(R.string.all)));
        assertEquals("blue car", taskNote.noteEditor.getText().toString());
    }

    /** On a 320dp phone the find and the replace field each have room for their hint. */
    private static void hintsShow(EditText... fields) {
        // Lays pending views out, so getWidth gives real sizes.
        idle();
        for (EditText field : fields)
            assertTrue(field.getHint() + " " + field.getWidth(), field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight()
                    >= field.getPaint().measureText(field.getHint().toString()));
    }

    /** The note's list row then shows its category's colour (cell 2 of the category editor). */
    @Test
    public void categorizingANoteSavesItsCategoriesAndColoursItsRow() {
        addCategory("Home");
        addCategory("Work");
        VCNotepad pad = openNotes();
        long id = createNote(pad, "Rent\ndue on the first");
        // For this note the action starts VCCategorize for a result, taken next from the pad's
        // shadow.
        pad.performNoteAction(id);
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCCategorize categorize = start(VCCategorize.class, request);
        row(categorize, "Work").performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();
        // OK both stores the ticked categories and finishes the screen.
        assertTrue(categorize.isFinishing());
        // The categories column holds the category's name; here only Work, since Home was not
        // ticked.
        assertEquals("Work", Screens.stored("notes", id, "categories"));
        // Passing the result back makes the pad reload its list with the new category.
        shadowOf(pad).receiveResult(request, shadowOf(categorize).getResultCode(), shadowOf(categorize).getResultIntent());
        loaded(pad);
        // A fresh row view from the adapter; ll_cate is its colour bar.
        View bar = pad.listAdapter.getView(0, null, pad.listView).findViewById(R.id.ll_cate);
        assertEquals(CategoryColors.getDefaultColorByName(CategoryColors.colorNames[2]), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void filteringTheNotesByACategoryListsOnlyItsNotes() {
        // Only Memo gets Work; Recipe stays without a category.
        addCategory("Work");
        VCNotepad pad = openNotes();
        long memo = createNote(pad, "Memo\nquarterly figures");
        createNote(pad, "Recipe\npancakes");
        pad.performNoteAction(memo);
        Intent categorizeRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCCategorize categorize = start(VCCategorize.class, categorizeRequest);
        row(categorize, "Work").performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();

        // note_ll_cat opens FilterAction for a result.
        tap(pad.findViewById(R.id.note_ll_cat));
        Intent request = startedForResult(pad, FilterAction.class).intent;
        FilterAction filter = start(FilterAction.class, request);
        // The add24 button opens a dialog listing the categories, with a chk box on each row.
        withIcon(filter.getWindow().getDecorView(), R.drawable.add24).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View row : rows(dialog))
            if (text(row).contains("Work")) row.findViewWithTag("chk").performClick();
        button(dialog, app.getString(R.string.ok)).performClick();
        // The dialog's OK adds Work to the filter, and FilterAction's OK returns the filter to the
        // pad.
        button(filter.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(pad).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        loaded(pad);
        // Recipe has no Work category, so only Memo is left.
        assertEquals("[Memo]", notesListed(pad).toString());
    }

    /** In the grid (the header's grid button) a tapped cell opens its note. */
    @Test
    public void noteTappedInTheGridOpens() {
        VCNotepad pad = openNotes();
        long memo = createNote(pad, "Memo\nquarterly figures");
        // viewToggleButton switches the list to the grid, so the adapter then builds grid rows.
        tap(pad.viewToggleButton);
        loaded(pad);
        ((ViewGroup) pad.listAdapter.getView(0, null, pad.listView)).getChildAt(0).performClick();
        // Cell 0 of grid row 0 holds the only note; the ROWID it passes must be Memo's id.
        assertEquals(Long.toString(memo), shadowOf(pad).getNextStartedActivityForResult().intent.getStringExtra("ROWID"));
    }

    @Test
    public void notesSortByTitleAndADeletedNoteLeavesTheList() {
        VCNotepad pad = openNotes();
        createNote(pad, "Zebra\nstripes");
        createNote(pad, "Apple\npie");
        tap(pad.findViewById(R.id.note_ll_sort));
        Intent request = startedForResult(pad, SortAction.class).intent;
        SortAction sort = start(SortAction.class, request);
        // Sorting by title replaces the default order; the last-modified radio must then be off.
        radio(sort.getWindow().getDecorView(), app.getString(R.string.sort_by_title)).performClick();
        assertFalse(((RadioButton) radio(sort.getWindow().getDecorView(), app.getString(R.string.sort_by_lmt))).isChecked());
        sort.findViewById(R.id.btn_categorize_ok).performClick();
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        loaded(pad);
        // Apple comes before Zebra although Zebra was made first, so the order is by title and not
        // by creation.
        assertEquals("[Apple, Zebra]", notesListed(pad).toString());

        VCNotedetail note = openNote(pad, "Zebra");
        // Delete asks for confirmation, and the positive button confirms it.
        chooseMenu(note.headerBar, R.string.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(note.isFinishing());
        // noteRequest is the intent openNote started Zebra with; the result goes back under that
        // request.
        shadowOf(pad).receiveResult(noteRequest, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        loaded(pad);
        assertEquals("[Apple]", notesListed(pad).toString());
    }

    @Test
    public void notesLongPressedInTheListAreCategorizedClearedAndDeleted() {
        addCategory("Work");
        VCNotepad pad = openNotes();
        long memo = createNote(pad, "Memo\nquarterly figures");
        createNote(pad, "Recipe\npancakes");
        // longPress picks Categorize from Memo's menu; a dialog of categories with checkboxes
        // follows.
        longPress(pad.listView, "Memo", R.string.categorize);
        for (View row : rows(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
            if (text(row).contains("Work")) row.findViewById(R.id.checkSelected).performClick();
        // Confirms the category dialog.
        yes();
        // The write lands later, so the stored categories and the header's progress bar are
        // polled.
        waitForCategories(pad, memo, "Work");

        longPress(pad.listView, "Memo", R.string.clear_all_categories);
        yes();
        // Clearing must leave an empty string, not null, because waitForCategories compares with
        // equals.
        waitForCategories(pad, memo, "");

        longPress(pad.listView, "Memo", R.string.menu_delete);
        yes();
        // Waits until only Recipe is listed.
        waitFor(() -> "[Recipe]".equals(notesListed(pad).toString()));
    }

    /** "Multi-select mode" from a row's long-press menu shows the selection bar; a second row tapped, its Delete removes both. */
    @Test
    public void notesSelectedInMultiSelectModeAreDeletedFromTheSelectionBar() {
        VCNotepad pad = openNotes();
        createNote(pad, "Memo\nquarterly figures");
        createNote(pad, "Recipe\npancakes");
        createNote(pad, "Agenda\nmonday");
        // Memo's long-press menu turns multi-select on, with Memo already selected.
        longPress(pad.listView, "Memo", R.string.multi_select_mode);
        // The bar's words read on its grey.
        float bar = Color.luminance(((ColorDrawable) pad.contextMenuLayout.getBackground()).getColor());
        // Only the bar's ViewGroup children are buttons; each has its label at child 1.
        for (int b = 0; b < pad.contextMenuLayout.getChildCount(); b++)
            if (pad.contextMenuLayout.getChildAt(b) instanceof ViewGroup) {
                float word = Color.luminance(((TextView) ((ViewGroup) pad.contextMenuLayout.getChildAt(b)).getChildAt(1)).getCurrentTextColor());
                // Contrast ratio (lighter + 0.05) / (darker + 0.05) must be at least 4.5, the WCAG
                // level for normal text; e.g. white (1.0) on a grey of luminance 0.18 gives 1.05 /
                // 0.23 ≈ 4.57.
                assertTrue("contrast", (Math.max(word, bar) + 0.05f) / (Math.min(word, bar) + 0.05f) >= 4.5f);
            }
        // Visible rows are matched by their title view; tapping Recipe adds it to the selection.
        for (int r = 0; r < pad.listView.getChildCount(); r++)
            if ("Recipe".equals(((TextView) pad.listView.getChildAt(r).findViewById(R.id.tv_title)).getText().toString())) pad.listView.getChildAt(r).performClick();
        // Delete on the selection bar, once confirmed, removes Memo and Recipe and leaves Agenda.
        tap(withIcon(pad.contextMenuLayout, R.drawable.delete24));
        yes();
        waitFor(() -> "[Agenda]".equals(notesListed(pad).toString()));
    }

    @Test
    public void groupingByCategoryShowsEachCategoryWithItsNotesAndCount() {
        addCategory("Work");
        addCategory("Home");
        VCNotepad pad = openNotes();
        long memo = createNote(pad, "Memo\nquarterly figures");
        createNote(pad, "Recipe\npancakes");
        createNote(pad, "Agenda\nmonday");
        // Memo gets Work, while Recipe and Agenda stay uncategorized.
        pad.performNoteAction(memo);
        VCCategorize categorize = start(VCCategorize.class, shadowOf(pad).getNextStartedActivityForResult().intent);
        row(categorize, "Work").performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();

        tap(pad.findViewById(R.id.note_ll_sort));
        Intent request = startedForResult(pad, SortAction.class).intent;
        SortAction sort = start(SortAction.class, request);
        radio(sort.getWindow().getDecorView(), app.getString(R.string.sort_by_title)).performClick();
        // groupByLabel opens a choice dialog; item 1 groups by category.
        sort.groupByLabel.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        sort.findViewById(R.id.btn_categorize_ok).performClick();
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        loaded(pad);
        // Not categorized comes first, then Home before Work although Work was added first; each
        // has its count in brackets and its notes by title.
        assertEquals("Not categorized (2): Agenda, Recipe\nHome (0):\nWork (1): Memo\n", groups(pad.expandableList));

        // Clearing the categories from the grouped list moves the note back among the uncategorized.
        longPress(pad.expandableList, "Memo", R.string.clear_all_categories);
        // Confirms clearing Memo's categories.
        yes();
        waitForCategories(pad, memo, "");
        // Memo now sorts between Agenda and Recipe, and Work's count drops to 0.
        assertEquals("Not categorized (3): Agenda, Memo, Recipe\nHome (0):\nWork (0):\n", groups(pad.expandableList));

        // "Select all" there selects every note, so Delete removes them all.
        longPress(pad.expandableList, "Memo", R.string.multi_select_mode);
        // Select all is found in the same long-press menu once multi-select is on.
        longPress(pad.expandableList, "Memo", R.string.select_all);
        longPress(pad.expandableList, "Memo", R.string.menu_delete);
        yes();
        // The empty categories stay listed, while the not-categorized group goes with its notes.
        waitFor(() -> "Home (0):\nWork (0):\n".equals(groups(pad.expandableList)));
    }

    @Test
    public void dayNightTileTurnsTheScreensDarkAndBack() {
        VCMain main = start(VCMain.class, launch());
        // The default theme paints the main layout white.
        assertEquals(Color.WHITE, background(main));
        // toggleTheme returns a new VCMain, because the tile restarts the app.
        main = toggleTheme(main);
        assertEquals(Color.BLACK, background(main));
        // The notes list's, the diary's and the calendar's search fields turn black too; their hints read on them.
        tapTile(main, R.string.note_name);
        VCNotepad notes = start(VCNotepad.class, startedForResult(main, VCNotepad.class).intent);
        tap(notes.findViewById(R.id.note_ll_search));
        // Each search field is checked once its search bar has been opened.
        fieldReads(notes.searchField);
        tapTile(main, R.string.diary_name);
        VCDiarypad diary = start(VCDiarypad.class, startedForResult(main, VCDiarypad.class).intent);
        tap(diary.findViewById(R.id.note_ll_search));
        fieldReads(diary.searchText);
        tapTile(main, R.string.event_name);
        VCCalendar calendar = start(VCCalendar.class, startedForResult(main, VCCalendar.class).intent);
        tap(headerButton(calendar.header, R.drawable.ic_menu_search_holo_dark));
        fieldReads(calendar.searchText);
        // The next start, in a new process, begins with the default theme and reads the chosen one back.
        AppUtils.themeCode = 0;
        main = start(VCMain.class, launch());
        assertEquals(Color.BLACK, background(main));
        main = toggleTheme(main);
        // A second toggle goes back to white.
        assertEquals(Color.WHITE, background(main));
    }

    /** Taps the Day/night tile and follows the restart it asks for; returns the new start screen. */
    private VCMain toggleTheme(VCMain main) {
        // The tile finishes VCMain and starts StartAppService, which leads to the restart.
        tapTile(main, R.string.daynight);
        assertTrue(main.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StartAppService.class.getName(), service.getComponent().getClassName());
        // Creating the service starts StartApp; its intent is awaited and set up, and StartApp
        // then starts a new VCMain.
        Robolectric.buildService(StartAppService.class, service).create();
        Robolectric.buildActivity(StartApp.class, waitForStart(StartApp.class)).setup();
        return start(VCMain.class, nextStarted(VCMain.class));
    }

    private static int background(VCMain main) {
        // main_ll's background is a plain ColorDrawable whose colour shows the theme in use.
        return ((ColorDrawable) main.findViewById(R.id.main_ll).getBackground()).getColor();
    }

    @Test
    public void appPasswordIsAskedOnTheNextStart() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        // The password row opens VCChangePassword for a result.
        tap(settings.findViewById(R.id.set_tv_enter_password));
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        VCChangePassword change = start(VCChangePassword.class, request);
        ((EditText) change.findViewById(R.id.pass_new_password)).setText("s3cret");
        ((EditText) change.findViewById(R.id.pass_retype_password)).setText("s3cret");
        tap(change.findViewById(R.id.pass_btn_save));
        assertTrue(change.isFinishing());
        // The settings screen gets the result as it would when the child closes.
        shadowOf(settings).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

        // The next start asks for it, and only the right password lets the user in.
        main = start(VCMain.class, launch());
        // The next start opens the password screen first, with request code 109.
        ShadowActivity.IntentForResult login = startedForResult(main, VCChangeGuestPass.class);
        assertEquals(109, login.requestCode);
        VCChangeGuestPass pass = start(VCChangeGuestPass.class, login.intent);
        // The same screen class serves for login here, with its password field showing.
        assertTrue(pass.findViewById(R.id.login_password).isShown());
        ((EditText) pass.findViewById(R.id.login_password)).setText("wrong");
        tap(pass.findViewById(R.id.login_ok));
        // A wrong password keeps the screen open.
        assertFalse(pass.isFinishing());
        ((EditText) pass.findViewById(R.id.login_password)).setText("s3cret");
        tap(pass.findViewById(R.id.login_ok));
        assertTrue(pass.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        // VCMain stays open on an OK result; compare the cancelled login in
        // loginIsRememberedForAWhile, which closes the app.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(pass).getResultIntent());
        assertFalse(main.isFinishing());
    }

    /** With the notes chosen as the start screen, the app password is asked when the program starts on them. */
    @Test
    public void appPasswordIsAskedWhenTheProgramStartsOnTheNotes() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_enter_password));
        VCChangePassword change = start(VCChangePassword.class, startedForResult(settings, VCChangePassword.class).intent);
        ((EditText) change.findViewById(R.id.pass_new_password)).setText("s3cret");
        ((EditText) change.findViewById(R.id.pass_retype_password)).setText("s3cret");
        tap(change.findViewById(R.id.pass_btn_save));
        // Notes become the start screen, so the next launch is expected to start VCNotepad.
        chooseMenu(main.header, R.string.default_start_note);

        VCNotepad pad = start(VCNotepad.class, launch(VCNotepad.class));
        // The notes screen asks for the password itself, with the same request code as VCMain.
        assertEquals(109, startedForResult(pad, VCChangeGuestPass.class).requestCode);
    }

    @Test
    public void patternSetInTheSettingsUnlocksTheNextStart() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_enter_passwordguest));
        Intent request = startedForResult(settings, VCChangeGuestPass.class).intent;
        VCChangeGuestPass set = start(VCChangeGuestPass.class, request);
        // Cells 0, 1 and 2 are the top row's first three; 6 is row 1, column 2.
        draw(set, 0, 1, 2, 6);
        tap(set.findViewById(R.id.passguest_btn_save));
        assertTrue(set.isFinishing());

        main = start(VCMain.class, launch());
        VCChangeGuestPass login = start(VCChangeGuestPass.class, startedForResult(main, VCChangeGuestPass.class).intent);
        // On a start the guest screen shows the pattern grid.
        assertTrue(login.findViewById(R.id.password_tb).isShown());
        draw(login, 0, 1, 2, 6);
        // A matching pattern closes the screen by itself, so its finishing is waited for.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Drags a finger over the pattern grid through the cells with those numbers (row * 4 + column). */
    private static void draw(VCChangeGuestPass screen, int... cells) {
        View grid = screen.findViewById(R.id.password_tb);
        // The grid is taken as 4 × 4 cells; w and h are one cell's width and height.
        float w = grid.getWidth() / 4f, h = grid.getHeight() / 4f;
        for (int i = 0; i < cells.length; i++) {
            // The first cell presses down; every later cell moves the finger.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch hits the centre of its cell: cell 6 is column 6 % 4 = 2 and row 6 / 4 =
            // 1, so x = 2.5w and y = 1.5h.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i] % 4 + 0.5f) * w, (cells[i] / 4 + 0.5f) * h, 0));
        }
        int last = cells[cells.length - 1];
        // The finger lifts on the last cell, with an event time after the moves.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, (last % 4 + 0.5f) * w, (last / 4 + 0.5f) * h, 0));
        // Runs what the finished gesture posted.
        idle();
    }

    @Test
    public void settingToOpenNotesForEditingApplies() {
        VCNotepad pad = openNotes();
        createNote(pad, "Todo\nwash the car");
        VCNotedetail viewed = openNote(pad, "Todo");
        // one mode shows at a time: the text to read, no field to type in and no "Saved"
        assertFalse(viewed.editable);
        assertTrue(viewed.bodyTextView.isShown() && !viewed.bodyEditText.isShown() && !viewed.findViewById(R.id.txt_saved).isShown());
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        // Tapping chk_not_open_edit flips the setting, so the next openNote gets an editable note.
        tap(settings.findViewById(R.id.chk_not_open_edit));
        VCNotedetail edited = openNote(pad, "Todo");
        assertTrue(edited.editable);
        assertTrue(edited.bodyEditText.isShown() && !edited.bodyTextView.isShown());
    }

    /** Each auto-save of the note being typed shows the "Saved" banner with its word, the second one too. */
    @Test
    public void eachAutoSaveOfANoteShowsSaved() {
        VCNotepad pad = openNotes();
        tap(pad.findViewById(R.id.note_ll_add));
        // The new note's editor is started from the intent the add button queued.
        VCNotedetail note = start(VCNotedetail.class, shadowOf(pad).getNextStartedActivityForResult().intent);
        savedShowsOnEachAutoSave(note.draftSavedView, note.bodyEditText);
    }

    /** The same in the note editor that a task's body opens. */
    @Test
    public void eachAutoSaveOfATasksNoteShowsSaved() {
        VCTaskdetail task = addFrom(R.string.task_name, VCTaskpad.class, R.id.task_ll_add, VCTaskdetail.class);
        tap(task.findViewById(R.id.task_tb_body_frame));
        EditNote note = start(EditNote.class, startedForResult(task, EditNote.class).intent);
        savedShowsOnEachAutoSave(note.draftView, note.noteEditor);
    }

    /** Types twice, each time until the auto-save that runs every 15 s: "Saved" shows, and is gone 2 s later. */
    private static void savedShowsOnEachAutoSave(View banner, EditText field) {
        // The first save comes 15 s after typing; after the banner's 2 s, the next is 13 s away,
        // 15 s after the first.
        long wait = 15000;
        for (String text : new String[] {"Draft", "Draft, longer"}) {
            field.setText(text);
            later(wait);
            // waitFor returns once the banner shows.
            waitFor(banner::isShown);
            assertTrue(text, banner.findViewById(R.id.txt_saved).isShown());
            later(2000);
            // The banner hides itself 2 s after it appears.
            assertFalse(banner.isShown());
            wait = 13000;
        }
    }

    /** A picture attached to a new note is kept when it is saved; "Set as default" on a second one puts it first, both staying, in that order when the note opens again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachmentsAreKeptAndOneSetAsDefaultComesFirst() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
        Robolectric.setupContentProvider(Gallery.class, "media");
        VCNotepad pad = openNotes();
        tap(pad.findViewById(R.id.note_ll_add));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCNotedetail note = start(VCNotedetail.class, request);
        note.bodyEditText.setText("Receipts\nmarch");
        attachPicture(note, "bill.png");
        tap(headerButton(note.headerBar, R.drawable.ic_save32));
        waitFor(note::isFinishing);
        shadowOf(pad).receiveResult(request, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        loaded(pad);
        // The note's id, looked up by its first line as title.
        long id = stored("Receipts");
        // att_files holds the attachment file names; String.valueOf turns a null into "null", so a
        // missing value fails the check instead of throwing.
        assertTrue(String.valueOf(Screens.stored("notes", id, "att_files")).contains("bill.png"));

        note = openNote(pad, "Receipts");
        attachPicture(note, "shop.png");
        // The second picture is stored without a save, so the stored list is polled.
        waitFor(() -> String.valueOf(Screens.stored("notes", id, "att_files")).contains("shop.png"));
        idle();
        // Child 1 is the new shop.png entry, with bill.png at 0.
        View second = note.attachmentList.getChildAt(1);
        // The strip is as high as a picture with its name.
        second.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measured without limits, the entry must still fit within the strip's height.
        assertTrue(second.getMeasuredHeight() + " > " + note.attachmentList.getHeight(), second.getMeasuredHeight() <= note.attachmentList.getHeight());
        // The centre of the entry in the strip's own coordinates: x from its left edge, y half its
        // height.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getHeight() / 2f;
        // Down and up share the down time as the gesture's start, as in a real long press.
        long down = SystemClock.uptimeMillis();
        note.attachmentList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting past the long-press timeout lets the press count as long before the finger
        // lifts.
        later(ViewConfiguration.getLongPressTimeout() + 200);
        note.attachmentList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press opens a popup, and its Set as default item is chosen.
        choosePopup(RuntimeEnvironment.getApplication().getString(R.string.set_as_default));
        String stored = Screens.stored("notes", id, "att_files");
        // shop.png must be stored before bill.png; the first check rules out -1 before the
        // positions are compared.
        assertTrue(stored, stored.indexOf("shop.png") >= 0 && stored.indexOf("shop.png") < stored.indexOf("bill.png"));
        // Leaves with the left button; noteRequest, set by openNote above, reopens the same note.
        tap(note.headerBar.getLeftButton());
        VCNotedetail again = start(VCNotedetail.class, noteRequest);
        // The texts of the first two attachment views, joined, must read shop.png and then
        // bill.png.
        assertEquals("shop.png bill.png ", text(again.attachmentAdapter.getView(0, null, again.attachmentList)) + text(again.attachmentAdapter.getView(1, null, again.attachmentList)));
    }

    /** A new note given a category before any text: its "Note" hint reads on the category's colour, and a file's name on the page under it; with the category taken off, the hint is as before. */
    @Test
    public void newNoteCategorizedBeforeItsTextShowsItsHintAndFileName() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
        Robolectric.setupContentProvider(Gallery.class, "media");
        addCategory("Home", 0); // red: white text reads on it, a light grey hint not
        VCNotepad pad = openNotes();
        tap(pad.findViewById(R.id.note_ll_add));
        VCNotedetail note = start(VCNotedetail.class, shadowOf(pad).getNextStartedActivityForResult().intent);
        attachPicture(note, "bill.png");
        // The hint colour before any category, compared again at the end.
        int plain = note.bodyEditText.getCurrentHintTextColor();
        tickCategory(note, "Home");
        // The background layer is composited over the note colour to get the colour the hint
        // actually sits on; judging either layer alone would give the wrong contrast.
        int red = ColorUtils.compositeColors(((ColorDrawable) note.backgroundLayout.getBackground()).getColor(), ((ColorDrawable) note.noteColorLayout.getBackground()).getColor());
        // calculateContrast uses the same ratio as the multi-select test, with 4.5 as the bar.
        assertTrue("hint", ColorUtils.calculateContrast(note.bodyEditText.getCurrentHintTextColor(), red) >= 4.5);
        // Child 1 of the attachment view is its file-name label.
        TextView name = (TextView) ((ViewGroup) note.attachmentAdapter.getView(0, null, note.attachmentList)).getChildAt(1);
        // The name is judged against the window's background, the page under the coloured area.
        assertTrue("file name", ColorUtils.calculateContrast(name.getCurrentTextColor(), ((ColorDrawable) note.getWindow().getDecorView().getBackground()).getColor()) >= 4.5);

        // Home taken off again: the hint is as on the note before it had a category.
        tickCategory(note, "Home");
        assertEquals("hint with no category", plain, note.bodyEditText.getCurrentHintTextColor());
    }

    /** The editor's Category button, that category's row ticked (or unticked), OK, as the editor gets the answer back. */
    private void tickCategory(VCNotedetail note, String category) {
        // The editor's Category button is found by its icon.
        tap(withIcon(note.getWindow().getDecorView(), R.drawable.categoy40));
        Intent request = startedForResult(note, VCCategorize.class).intent;
        VCCategorize categorize = start(VCCategorize.class, request);
        row(categorize, category).performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();
        // Passing the result back applies the categories to the open editor; a second call with
        // the same name unticks that row.
        shadowOf(note).receiveResult(request, shadowOf(categorize).getResultCode(), shadowOf(categorize).getResultIntent());
    }

    /** Picks a new picture of that name from the gallery with the editor's attachment button. */
    private void attachPicture(VCNotedetail note, String name) throws Exception {
        // An 8 × 8 PNG written to the app's files dir; only its path is handed on.
        File picture = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(headerButton(note.headerBar, R.drawable.ic_attachment));
        choosePopup(RuntimeEnvironment.getApplication().getString(R.string.action_picture));
        Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
        // The editor asks the system for a picture with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer's uri carries the file's path as its path query parameter, which
        // Gallery.query reads back.
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1?path=" + picture)));
    }

    /** The gallery a picture is picked from: it gives the picture's path (the uri's path parameter) as the media store does. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // There is nothing to set up; true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // One row with a single DATA column holding the uri's path parameter; the projection,
            // selection and order are ignored.
            MatrixCursor pictures = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            pictures.addRow(new Object[] {uri.getQueryParameter("path")});
            return pictures;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void setupWizardWalksThroughItsPagesAndSetsThePassword() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.tv_wizard));
        SetupWizard wizard = start(SetupWizard.class, startedForResult(settings, SetupWizard.class).intent);
        // The wizard's next button is found once and reused on every page.
        View next = withIcon(wizard.getWindow().getDecorView(), R.drawable.next24b);
        next.performClick();
        assertEquals(2, wizard.currentPage);
        next.performClick();
        // Some pages open a settings screen for a result; back() cancels it, and the page number
        // is checked only after that.
        back(wizard, SettingsSyncEvent.class);
        assertEquals(3, wizard.currentPage);
        next.performClick();
        back(wizard, SettingsSync.class);
        assertEquals(4, wizard.currentPage);
        next.performClick();
        ShadowActivity.IntentForResult password = startedForResult(wizard, VCChangePassword.class);
        VCChangePassword change = start(VCChangePassword.class, password.intent);
        ((EditText) change.findViewById(R.id.pass_new_password)).setText("wizard");
        ((EditText) change.findViewById(R.id.pass_retype_password)).setText("wizard");
        tap(change.findViewById(R.id.pass_btn_save));
        shadowOf(wizard).receiveResult(password.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // After the password result, the pattern screen is opened too and cancelled, and page 6
        // follows.
        back(wizard, VCChangeGuestPass.class);
        assertEquals(6, wizard.currentPage);
        // home24 leaves the wizard.
        withIcon(wizard.getWindow().getDecorView(), R.drawable.home24).performClick();
        assertTrue(wizard.isFinishing());
        // The password set in the wizard is what the app_password setting holds.
        assertEquals("wizard", setting("app_password"));
    }

    /** The wizard opened a screen of that type, and the user leaves it with back. */
    private static void back(Activity from, Class<? extends Activity> type) {
        // Takes the next intent of that type started for a result from this screen.
        ShadowActivity.IntentForResult opened = startedForResult(from, type);
        // RESULT_CANCELED with no data is the answer a back press gives.
        shadowOf(from).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void categoryAddedInTheCategoryScreenIsListed() {
        VCCategory categories = addCategory("Garden");
        // The category list must show the new name.
        assertTrue(listed(categories.getListView()).toString(), listed(categories.getListView()).toString().contains("Garden"));
    }

    @Test
    public void reportListsTheChangesToSyncAndItsTabsFilterThem() {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        contact(db, "Grace", "Hopper");
        long changed = contact(db, "Alan", "Turing");
        // Turing and Lovelace get sync info, and Lovelace is then marked processed, which keeps it
        // off the report.
        db.saveSyncInfo("contacts", changed, "E1", "Desk", "20260101000000");
        long unchanged = contact(db, "Ada", "Lovelace");
        db.saveSyncInfo("contacts", unchanged, "E2", "Desk", "20260101000000");
        db.markSyncProcessed("contacts", unchanged, 1);
        db.close();
        // DEFAULT_START 2 makes the launch open the contact list, the screen expected next.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DEFAULT_START", 2).commit();
        VCContactpad pad = start(VCContactpad.class, launch(VCContactpad.class));
        // Menu item 33 opens ReportShow for a result.
        shadowOf(pad).clickMenuItem(33);
        ReportShow report = start(ReportShow.class, startedForResult(pad, ReportShow.class).intent);
        // Hopper, with no sync info, and Turing, with sync info not yet processed, are the two
        // rows.
        waitFor(() -> listed(report.listContainer).size() == 2);
        assertFalse(listed(report.listContainer).toString().contains("Lovelace"));
        ((View) report.addedView.getParent()).performClick();
        // The added tab keeps only the contact that has no sync info.
        assertEquals(1, listed(report.listContainer).size());
        assertTrue(listed(report.listContainer).get(0).contains("Hopper"));
        ((View) report.updatedView.getParent()).performClick();
        assertEquals(1, listed(report.listContainer).size());
        // The updated tab keeps only the contact whose sync info is not yet processed.
        assertTrue(listed(report.listContainer).get(0).contains("Turing"));
        ((View) report.deletedView.getParent()).performClick();
        // No contact was deleted, so the deleted tab is empty.
        assertEquals(0, listed(report.listContainer).size());
    }

    /**
     * Adds the contact on the caller's open connection and returns its row id.
     */
    private static long contact(TaskDatabase db, String first, String last) {
        ContactData contact = new ContactData();
        contact.firstName = first;
        contact.lastName = last;
        return db.addContact(contact);
    }

    @Test
    public void loginIsRememberedForAWhileAndACancelledLoginClosesTheApp() {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // The password setting is written directly, without the settings screens.
        db.setSetting("app_password", "", "pw");
        db.close();
        VCMain main = start(VCMain.class, launch());
        ShadowActivity.IntentForResult login = startedForResult(main, VCChangeGuestPass.class);
        // Cancelling the login finishes VCMain, closing the app.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        main = start(VCMain.class, launch());
        VCChangeGuestPass pass = start(VCChangeGuestPass.class, startedForResult(main, VCChangeGuestPass.class).intent);
        ((EditText) pass.findViewById(R.id.login_password)).setText("pw");
        tap(pass.findViewById(R.id.login_ok));
        assertTrue(pass.isFinishing());
        // A third start soon after the good login asks for no password.
        main = start(VCMain.class, launch());
        // startedAny drains VCMain's queued result requests and looks at each.
        assertFalse(startedAny(main, VCChangeGuestPass.class));
    }

    @Test
    public void registrationOpensOnlyOnceTheTrialIsOver() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.category_name);
        Intent request = startedForResult(main, VCCategory.class).intent;
        start(VCCategory.class, request);
        // A null from checks every activity the app started, not only those started for a result.
        assertFalse(startedAny(null, Register.class));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_start", System.currentTimeMillis() - 31 * 86400000L).commit();
        // Starting the category screen again with the same intent, now past the trial, opens
        // Register.
        start(VCCategory.class, request);
        assertTrue(startedAny(null, Register.class));
    }

    /** Each colour cell of the category editor shows the colour that its category then gets. */
    @Test
    public void categoryEditorsColourCellsShowTheCategorysColour() throws Exception {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.category_name);
        VCCategory categories = start(VCCategory.class, startedForResult(main, VCCategory.class).intent);
        chooseMenu(categories.headerBar, R.string.menu_insert);
        AdapterView<?> colours = (AdapterView<?>) categories.findViewById(R.id.gridview);
        // Reflection reads GridCellColor's private drawable field, the only place the cell's
        // colour can be read from.
        java.lang.reflect.Field shown = GridCellColor.class.getDeclaredField("drawable");
        shown.setAccessible(true);
        for (int i = 0; i < colours.getAdapter().getCount(); i++) {
            android.graphics.drawable.GradientDrawable cell = (android.graphics.drawable.GradientDrawable) shown.get(colours.getAdapter().getView(i, null, colours));
            // The cell's colour must equal the default colour for its adapter item's name.
            assertEquals((String) colours.getAdapter().getItem(i), CategoryColors.getDefaultColorByName((String) colours.getAdapter().getItem(i)), cell.getColor().getDefaultColor());
        }
    }

    /** A colour picked for a colour cell in the category settings is kept: after the next start a note of a category with that cell shows it. */
    @Test
    public void colourPickedInTheCategorySettingsIsKeptForTheNextStart() {
        VCCategory categories = addCategory("Home"); // colour cell 2
        chooseMenu(categories.headerBar, R.string.settings_name);
        SettingsCategory settings = start(SettingsCategory.class, startedForResult(categories, SettingsCategory.class).intent);
        waitFor(() -> settings.colorsLayout.getChildCount() > 0);
        // Colour cells are tagged with their index; 2 is Home's cell.
        tap(settings.colorsLayout.findViewWithTag(2));
        // In the picker dialog's content, the last child row holds the greys, and its last cell is
        // black.
        ViewGroup palette = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup greys = (ViewGroup) palette.getChildAt(palette.getChildCount() - 1);
        greys.getChildAt(greys.getChildCount() - 1).performClick(); // black
        idle();
        // The next start, in a new process, begins with the built-in colours.
        java.util.Arrays.fill(CategoryColors.customColors, -1);
        // With the cached colours dropped and the categories marked dirty, black can only come
        // back from storage.
        CategoryColors.customColorsLoaded = false;
        CategoryColors.markCategoriesDirty();
        VCNotepad pad = openNotes();
        long id = createNote(pad, "Rent\ndue on the first");
        pad.performNoteAction(id);
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCCategorize categorize = start(VCCategorize.class, request);
        row(categorize, "Home").performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();
        shadowOf(pad).receiveResult(request, shadowOf(categorize).getResultCode(), shadowOf(categorize).getResultIntent());
        loaded(pad);
        View bar = pad.listAdapter.getView(0, null, pad.listView).findViewById(R.id.ll_cate);
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());
        // Resets the static colours again, so later tests in the JVM start with the built-ins.
        java.util.Arrays.fill(CategoryColors.customColors, -1);
    }

    @Test
    public void iconPickedForATaskIsSavedOnIt() {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        TaskItem item = new TaskItem();
        item.subject = "Water plants";
        // The task is inserted with no details.
        long id = db.insertTask(item, -1L, null, Integer.valueOf(0), null);
        db.close();
        VCTaskdetail task = start(VCTaskdetail.class, new Intent(app, VCTaskdetail.class)
                .putExtra("ACTION", "EDIT").putExtra("ROWID", Long.toString(id)));
        // The menu's Edit puts the task into edit mode before the icon row is clicked.
        chooseMenu(task.headerBar, R.string.menu_edit);
        ((View) task.selectIcon.getParent()).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(task, IconSelect.class);
        IconSelect icons = start(IconSelect.class, pick.intent);
        // A long press offers the icon as a favourite and leaves the picker open.
        View icon = icons.gridView.getChildAt(1);
        // The centre of icon 1 in the grid's coordinates.
        float x = icon.getLeft() + icon.getWidth() / 2f, y = icon.getTop() + icon.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        icons.gridView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting past the long-press timeout makes the press long before the finger lifts.
        later(ViewConfiguration.getLongPressTimeout() + 200);
        icons.gridView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // After a long press the picker stays open, with a dialog showing.
        assertFalse(icons.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A plain click on position 2 picks that icon and closes the picker.
        icons.gridView.performItemClick(icons.gridView.getAdapter().getView(2, null, icons.gridView), 2, 2);
        assertTrue(icons.isFinishing());
        shadowOf(task).receiveResult(pick.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        tap(headerButton(task.headerBar, R.drawable.ic_save32));
        waitFor(task::isFinishing);
        // The stored item_icon is the adapter's path for position 2.
        assertEquals(icons.adapter.getPath(2), Screens.stored("tasks", id, "item_icon"));
    }

    @Test
    public void refusedLicenceOffersBuyingAndEndsTheTrialOnceItIsOver() {
        VCMain main = start(VCMain.class, launch());
        // In the trial the buy button shows on the start screen.
        assertTrue(main.findViewById(R.id.btn_buynow).isShown());
        tap(main.findViewById(R.id.btn_buynow));
        // UnLicensed is started without a result, so it is taken from the app's started
        // activities.
        UnLicensed unlicensed = start(UnLicensed.class, nextStarted(UnLicensed.class));
        tap(unlicensed.findViewById(R.id.btn_register));
        assertTrue(startedAny(null, Register.class));

        // The daily check (as the boot receiver starts it): the licence server refuses, and with
        // the trial over the trial-expired screen shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_start", System.currentTimeMillis() - 31 * 86400000L).commit();
        // startCommand(0, 1) runs the service's work as a start request would.
        Robolectric.buildService(chkServiceRun.class, new Intent(app, chkServiceRun.class)).create().startCommand(0, 1);
        waitForStart(TrialExpired.class);
        // The licence library's refusal is stored after the trial check has shown the screen.
        waitFor(() -> "0".equals(setting("license_valid")));
    }

    @Test
    public void settingsShowTheTrialsStateAndTheVersion() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.settings_name);
        Intent request = startedForResult(main, VCSettings.class).intent;
        // text() of the decor view gathers the settings screen's texts into one string.
        String shown = text(start(VCSettings.class, request).getWindow().getDecorView());
        // A fresh install shows 30 days left.
        assertTrue(shown, shown.contains(app.getString(R.string.trial_expired_in) + ": 30 " + app.getString(R.string.days)));
        assertFalse(shown, shown.contains(app.getString(R.string.trial_expired)));
        // The version follows the app name.
        assertTrue(shown, shown.contains(app.getString(R.string.app_name) + ": 1.0 "));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_start", System.currentTimeMillis() - 31 * 86400000L).commit();
        // The same intent, started again after the backdated start, shows the expired text.
        shown = text(start(VCSettings.class, request).getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.trial_expired)));
    }

    @Test
    public void trialReminderSaysTheDaysLeft() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_start", System.currentTimeMillis() - 25 * 86400000L).commit();
        VCMain main = start(VCMain.class, launch());
        String shown = text(start(TrialReminder.class, startedForResult(main, TrialReminder.class).intent).getWindow().getDecorView());
        // 25 days used of a 30-day trial leaves 5.
        assertTrue(shown, shown.contains(app.getString(R.string.trial_expired_in) + ": 5 " + app.getString(R.string.days)));
    }

    // ---------------------------------------------------------------- helpers

    /** Whether a screen of that type was started (for a result from the given screen, or at all). */
    private boolean startedAny(Activity from, Class<? extends Activity> type) {
        // With a from screen, its result-request queue is drained until one is of that type; the
        // ones before it are used up.
        if (from != null) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (type.getName().equals(next.intent.getComponent().getClassName())) return true;
            return false;
        }
        Intent next;
        // Without one, the app-wide queue of started activities is drained, and intents without a
        // component are skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return true;
        return false;
    }

    private Intent launch() {
        return launch(VCMain.class);
    }

    /** Starts the program as the launcher does; returns the start screen's intent. */
    private Intent launch(Class<? extends Activity> startScreen) {
        // A MAIN/LAUNCHER intent aimed at StartApp, as the launcher sends it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartApp.class.getName());
        // setup takes StartApp through create, start and resume.
        Robolectric.buildActivity(StartApp.class, launch).setup();
        // The intent StartApp used for the start screen is returned, for the caller to start.
        return nextStarted(startScreen);
    }

    private VCNotepad openNotes() {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.note_name);
        VCNotepad pad = start(VCNotepad.class, startedForResult(main, VCNotepad.class).intent);
        // Waits for the first background load of the list.
        loaded(pad);
        return pad;
    }

    /** Presses the notepad's add button, types the note and saves it; returns its row id. */
    private long createNote(VCNotepad pad, String text) {
        tap(pad.findViewById(R.id.note_ll_add));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCNotedetail note = start(VCNotedetail.class, request);
        // Folders are an enterprise feature: in the trial the folder row stays hidden.
        assertEquals(View.GONE, note.findViewById(R.id.ll_folder).getVisibility());
        // The body is typed; its first line becomes the title.
        note.bodyEditText.setText(text);
        tap(headerButton(note.headerBar, R.drawable.ic_save32));
        waitFor(note::isFinishing);
        // The pad gets the editor's result and reloads.
        shadowOf(pad).receiveResult(request, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        loaded(pad);
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // The row is found by the full body text, e.g. "Memo\nquarterly figures".
        long id = db.firstId("notes", "body=?", text);
        db.close();
        // A row id of 0 or less means the note was not found after the save.
        assertTrue(id > 0);
        return id;
    }

    /** Opens the listed note with a tap on its row. */
    private VCNotedetail openNote(VCNotepad pad, String title) {
        View tapped = null;
        // rows() walks listContainer's adapter rows; only the first with that title is tapped.
        for (View row : rows(pad.listContainer)) {
            TextView shown = row.findViewById(R.id.tv_title);
            if (tapped == null && shown != null && title.equals(shown.getText().toString())) tapped = row;
        }
        assertTrue(notesListed(pad).toString(), tapped != null);
        tapped.performClick();
        noteRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        // The started intent must carry the note's stored id, looked up by title.
        assertEquals(Long.toString(stored(title)), noteRequest.getStringExtra("ROWID"));
        assertEquals(VCNotedetail.class.getName(), noteRequest.getComponent().getClassName());
        return start(VCNotedetail.class, noteRequest);
    }

    /** From the start screen, opens the tile's list and presses its add button; returns the editor it opens. */
    private <T extends Activity> T addFrom(int tile, Class<? extends Activity> list, int add, Class<T> editor) {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, tile);
        // The list screen is started through its class object, so one helper serves any tile.
        Activity pad = start(list, startedForResult(main, list).intent);
        tap(pad.findViewById(add));
        return start(editor, startedForResult(pad, editor).intent);
    }

    /** A task "The tax return" typed in the task editor and a diary entry "The lake walk" in the diary's, saved. */
    private void addTaskAndDiaryEntry() {
        VCTaskdetail task = addFrom(R.string.task_name, VCTaskpad.class, R.id.task_ll_add, VCTaskdetail.class);
        ((TextView) task.findViewById(R.id.tasktitle)).setText("The tax return");
        tap(headerButton(task.headerBar, R.drawable.ic_save32));
        waitFor(task::isFinishing);
        VCDiaryDetail entry = addFrom(R.string.diary_name, VCDiarypad.class, R.id.note_ll_add, VCDiaryDetail.class);
        ((EditText) entry.findViewById(R.id.eventtitle)).setText("The lake walk");
        // The diary text is typed in EditNote, and its result goes back to the entry before the
        // entry is saved.
        tap(entry.findViewById(R.id.event_tb_body_frame));
        Intent request = startedForResult(entry, EditNote.class).intent;
        EditNote text = start(EditNote.class, request);
        ((EditText) text.findViewById(R.id.edit_note_et)).setText("Tax-free day out");
        tap(headerButton(text.header, R.drawable.ic_save32));
        shadowOf(entry).receiveResult(request, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        tap(headerButton(entry.headerBar, R.drawable.ic_save32));
        waitFor(entry::isFinishing);
    }

    /** From the start screen's search button, searches for text; returns the search screen once its results show. */
    private VCSearchpad search(String text) {
        VCMain main = start(VCMain.class, launch());
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        search.searchText.setText(text);
        tap(search.findViewById(R.id.ll_search));
        // The history list shows first; the results replace it.
        waitFor(() -> search.resultList != null && !search.resultAdapter.searchMode && search.resultList.getChildCount() > 0);
        return search;
    }

    /** The search result row on the screen that shows that title. */
    private static View resultRow(VCSearchpad search, String title) {
        // Only laid-out children are searched, so a row off the screen is not found.
        for (int i = 0; i < search.resultList.getChildCount(); i++)
            if (text(search.resultList.getChildAt(i)).contains(title)) return search.resultList.getChildAt(i).findViewWithTag("row");
        throw new AssertionError("no row " + title + " in " + listed(search.resultList));
    }

    private VCCategory addCategory(String name) {
        // Cell 2 is the default, the colour named colorNames[2] that the note-row checks expect.
        return addCategory(name, 2);
    }

    /** Opens the category screen from VCMain's tile, adds a category with the colour of that cell and saves. */
    private VCCategory addCategory(String name, int cell) {
        VCMain main = start(VCMain.class, launch());
        tapTile(main, R.string.category_name);
        VCCategory categories = start(VCCategory.class, startedForResult(main, VCCategory.class).intent);
        // Insert puts the category screen into its edit form.
        chooseMenu(categories.headerBar, R.string.menu_insert);
        ((EditText) categories.findViewById(R.id.categoryname)).setText(name);
        AdapterView<?> colours = (AdapterView<?>) categories.findViewById(R.id.gridview);
        // The colour is picked by clicking the cell's own view.
        colours.performItemClick(colours.getAdapter().getView(cell, null, colours), cell, cell);
        tap(headerButton(categories.headerBar, R.drawable.ic_save32));
        waitFor(() -> categories.mode == 2);
        return categories;
    }

    /** The titles of the notepad's list rows, as its adapter binds them. */
    private static ArrayList<String> notesListed(VCNotepad pad) {
        ArrayList<String> titles = new ArrayList<>();
        // Titles are read from the adapter's cursor, not from views, so rows off the screen count
        // too.
        for (int i = 0; i < pad.listAdapter.getCount(); i++) {
            pad.listAdapter.cursor.moveToPosition(i);
            titles.add(pad.listAdapter.cursor.getString("title"));
        }
        return titles;
    }

    private static long stored(String title) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Looks a note up by its title; two notes with the same title would give only one id.
        long id = db.firstId("notes", "title=?", title);
        db.close();
        return id;
    }

    private static String setting(String setting) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // A setting that is not there reads as the empty string.
        String value = db.getSetting(setting, "");
        db.close();
        return value;
    }

    private Intent waitForStart(Class<? extends Activity> type) {
        // A 10 s wall-clock limit; each round runs the main looper and then checks the app's
        // started activities.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Other activities started meanwhile are taken off the queue and dropped.
            if (next != null && type.getName().equals(next.getComponent().getClassName())) return next;
            sleep();
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The first pressable view under root that shows that icon. */
    private static View withIcon(View view, int icon) {
        // A clickable group holding an ImageView made from that icon resource is returned, not the
        // image itself, so performClick reaches the group's listener.
        if (view.hasOnClickListeners() && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (group.getChildAt(i) instanceof ImageView && ((ImageView) group.getChildAt(i)).getDrawable() != null
                        && shadowOf(((ImageView) group.getChildAt(i)).getDrawable()).getCreatedFromResId() == icon) return view;
        }
        // Otherwise the search goes depth-first, the first match in child order wins, and null
        // means none.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withIcon(((ViewGroup) view).getChildAt(i), icon);
                if (found != null) return found;
            }
        return null;
    }

    /** The button under root with that label. */
    private static View button(View view, String label) {
        // Labels are compared after trimming.
        if (view instanceof Button && ((TextView) view).getText().toString().trim().equals(label)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** Long-presses the listed note with that title and picks the action with that label from the menu that opens. */
    private static void longPress(AbsListView list, String title, int action) {
        // Expanding every group makes the child rows real list children.
        if (list instanceof ExpandableListView)
            for (int g = 0; g < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); g++) ((ExpandableListView) list).expandGroup(g);
        // Lays the list out as the screen shows it, so that its rows are its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // A fixed 480 × 1600 px layout, so the rows these tests make become children.
        list.layout(0, 0, 480, 1600);
        for (int r = 0; r < list.getChildCount(); r++) {
            View row = list.getChildAt(r);
            TextView shown = row.findViewById(R.id.tv_title);
            // Rows without a title view, such as group headers, are skipped.
            if (shown == null || !title.equals(shown.getText().toString())) continue;
            row.performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // The menu items are matched by their text against the action's string.
            CharSequence[] items = shadowOf(menu).getItems();
            for (int i = 0; i < items.length; i++)
                if (items[i].toString().equals(RuntimeEnvironment.getApplication().getString(action))) {
                    shadowOf(menu).clickOnItem(i);
                    idle();
                    return;
                }
            // The row was found but its menu lacks that action.
            throw new AssertionError("no action " + action);
        }
        throw new AssertionError("no row " + title);
    }

    /** Lets that much time pass on the main looper, running what falls due. */
    private static void later(long millis) {
        // Advances the looper's clock, so posted delays such as the auto-save timer fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses the positive button of the dialog that shows last. */
    /** Waits until the list's background load is done and its rows are shown. */
    private static void loaded(VCNotepad pad) {
        // The load counts as done when there is no loadTask or it has stopped.
        waitFor(() -> pad.loadTask == null || !pad.loadTask.isAlive());
        // Then runs what the load posted back to the main thread.
        idle();
    }

    /** Waits until the note holds the categories and the list is loaded again, the header's progress gone. */
    private static void waitForCategories(VCNotepad pad, long note, String categories) {
        // Both must hold: the stored categories match, and the progress bar is gone, so the list
        // has reloaded.
        waitFor(() -> categories.equals(Screens.stored("notes", note, "categories")) && pad.header.progressBar.getVisibility() == View.GONE);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted.
        idle();
    }

    /** Each group of the grouped notes as shown: its name and count, then the titles of its notes. */
    private static String groups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View group = a.getGroupView(g, false, null, list);
            // Each line is "name count:" followed by " title, title"; e.g. "Work (1): Memo", while
            // an empty group ends at the colon.
            out.append(((TextView) group.findViewWithTag("name")).getText()).append(' ')
                    .append(((TextView) group.findViewWithTag("COUNT")).getText()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++)
                out.append(c == 0 ? " " : ", ").append(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.tv_title)).getText());
            out.append('\n');
        }
        return out.toString();
    }

    /** The category row of VCCategorize with that name. */
    private static View row(VCCategorize categorize, String name) {
        ViewGroup table = categorize.categoryTable;
        for (int i = 0; i < table.getChildCount(); i++)
            if (text(table.getChildAt(i)).contains(name)) return table.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private static ArrayList<String> listed(View view) {
        ArrayList<String> texts = new ArrayList<>();
        for (View row : rows(view)) texts.add(text(row));
        return texts;
    }

    /** The row views that the lists under this view give. */
    private static ArrayList<View> rows(View view) {
        ArrayList<View> rows = new ArrayList<>();
        // Expandable lists give every group's children but not the group headers.
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListView list = (ExpandableListView) view;
            ExpandableListAdapter a = list.getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++)
                for (int c = 0; c < a.getChildrenCount(g); c++) rows.add(a.getChildView(g, c, false, null, list));
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // Any other adapter view gives one new view per adapter item.
            Adapter a = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < a.getCount(); i++) rows.add(a.getView(i, null, (ViewGroup) view));
        } else if (view instanceof ViewGroup) {
            // Plain groups are searched through all their children, collecting rows from every
            // list inside; other views give none.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) rows.addAll(rows(group.getChildAt(i)));
        }
        return rows;
    }
}
