/*
 * Drives the task screens end to end under Robolectric: most tests open VCMain, tap its tasks tile
 * to reach VCTaskpad, and work the screens through clicks, menus and dialogs. Robolectric only
 * records activities started for a result, so each one is started by hand and its result handed
 * back to its caller. Stored state is read through fresh TaskDatabase handles (id, stored), and
 * what the screen shows is read through the adapters (listed, rows, groupedRow). The Google tests
 * start a local TasksServer, point GoogleTasksHelper at it, and keep a second Tasks client that
 * sees what the service holds. taskRequest links a detail opened by newTask or openTask to the
 * save or delete that answers it.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.talvevo.stubs.tasksserver.TasksServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The task jobs from StartApp on: a task added, completed, dated, prioritised from its row's menu, given a
 * reminder (and listed as restored from a backup), deleted and quick-added; a list's Actions (complete all, delete completed); a task list
 * made from the taskpad's menu, a task deleted and one moved there; a repeat reopened; attachments; Google sync
 * from the taskpad on a fresh install, an edit and a move to another list reaching the service; then the
 * rules they rest on (completion stamps, the quick-add due date, priority order, the grouped list).
 */
@RunWith(RobolectricTestRunner.class)
public class TasksJobsTest {
    /**
     * The Google tests register this account with the phone and name it in the bearer header; the
     * lists seeded by other tests belong to a different account name.
     */
    private static final String ACCOUNT = "user@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The request of the VCTaskdetail started last. save and deleteInDetail hand the detail's
     * result back under it, so a detail must be opened through newTask or openTask first.
     */
    private Intent taskRequest;
    /**
     * Set only by startService, so it stays null in tests that never talk to the service.
     */
    private TasksServer server;
    private Tasks google; // the Tasks service as another Google client sees the account

    /**
     * Static state survives from one test to the next within the JVM, so the shared database
     * handle, the date held by AppUtils and the cached settings are reset before each test.
     */
    @Before
    public void freshStart() {
        TaskDatabase.closeShared();
        AppUtils.currentDate = null;
        AppSettings.resetCachedValues();
    }

    @After
    public void stopService() {
        // Tests that never started the server have nothing to stop or clear.
        if (server == null) return;
        System.clearProperty(GoogleTasksHelper.ROOT_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void taskAddedInTheDetailIsListed() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Buy stamps");
        assertEquals("[Buy stamps]", listed(pad).toString());
        assertEquals("Buy stamps", ((TextView) rows(pad.listContainer).get(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("olTaskNotStarted", stored(id("Buy stamps"), "status"));
        // a row bound once and reused for another task shows that task's title
        addTask(pad, "Post the letter");
        // Row 0 is passed as the view to reuse for position 1. Comparing against
        // listed(pad).get(1), not a fixed title, keeps the check independent of the list's order.
        View reused = pad.listAdapter.getView(1, rows(pad.listContainer).get(0), pad.listContainer);
        assertEquals(listed(pad).get(1), ((TextView) reused.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void checkBoxCompletesATask() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Water plants");
        View row = rows(pad.listContainer).get(0);
        row.findViewById(R.id.ll_check).performClick();
        // The stored status is polled rather than read at once, because the click's write may land
        // after performClick returns.
        waitFor(() -> "olTaskComplete".equals(stored(id("Water plants"), "status")));
        // The adapter is reloaded before reading the status, so it shows the stored change.
        loaded(pad);
        assertEquals("olTaskComplete", pad.listAdapter.getStatus(0));
    }

    @Test
    public void datedAndPrioritisedTaskMovesUpTheDueDateOrder() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Alpha");
        addTask(pad, "Beta");
        assertEquals("[Alpha, Beta]", listed(pad).toString());

        VCTaskdetail detail = openTask(pad, "Beta");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        // The tomorrow button gives Beta a due date and the high button its importance, which
        // together bring it ahead of the undated Alpha.
        tap(detail.findViewById(R.id.ll_today_1));
        tap(detail.findViewById(R.id.task_tv_imp_high));
        save(pad, detail);
        assertEquals("[Beta, Alpha]", listed(pad).toString());
        assertEquals("olImportanceHigh", stored(id("Beta"), "importance"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Only the first eight characters, the date key, are compared, so the time part of the
        // stored due date does not matter.
        assertEquals(AppUtils.formatDateKey(tomorrow), stored(id("Beta"), "duedate").substring(0, 8));
    }

    /** Priority picked from a row's long-press menu sets it, and the task stays listed. */
    @Test
    public void priorityPickedFromARowsMenuIsSetAndTheTaskKept() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Alpha");
        addTask(pad, "Beta");
        // Finds Beta's row by its bound title and long-presses its click area, which opens the row
        // menu that chooseItem then reads.
        for (View row : rows(pad.listContainer))
            if ("Beta".equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString()))
                row.findViewById(R.id.ll_onclick).performLongClick();
        chooseItem(R.string.menu_priority);
        // Picks the first priority choice, which the assertions below expect to be high
        // importance.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The id check lets the wait end if Beta's row has gone, so the assertions then fail
        // instead of the wait hanging.
        waitFor(() -> id("Beta") <= 0 || "olImportanceHigh".equals(stored(id("Beta"), "importance")));
        loaded(pad);
        // Priority alone leaves both undated tasks in the order they had.
        assertEquals("[Alpha, Beta]", listed(pad).toString());
        assertEquals("olImportanceHigh", stored(id("Beta"), "importance"));
    }

    /** A reminder switched on in the detail (8:30 on the due date) is armed by the save alone. */
    @Test
    public void reminderSetInTheDetailIsArmedBySaving() {
        VCTaskpad pad = openTasks();
        withReminder(pad, "Call the bank");
        Intent service;
        // Started services are taken off the shadow queue until the reminder buffer service
        // appears; the assertion stops the loop with a message if the queue runs out first.
        do {
            service = shadowOf(app).getNextStartedService();
            assertTrue("no reminder service started", service != null);
        } while (!AddNotification2BufferService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and given one start command with flags 0 and start id 1.
        AddNotification2BufferService reminders = Robolectric.buildService(AddNotification2BufferService.class, service).create().startCommand(0, 1).get();
        // The service calling stopSelf marks its work as done.
        waitFor(() -> shadowOf(reminders).isStoppedBySelf());
        Calendar at = AppUtils.parseDateKey(stored(id("Call the bank"), "duedate").substring(0, 8) + "0830"); // 8:30 on the day the tap gave, which may be yesterday by now
        // Takes the trigger time of the first alarm whose pending intent targets AlarmReceiver, or
        // -1 when no such alarm is scheduled.
        long armed = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .mapToLong(a -> a.triggerAtTime).findFirst().orElse(-1L);
        // The upper bound is the later of 8:30 and a minute from now, since an 8:30 already past
        // is armed near now instead; run at 14:00, any time from 8:29:59 to 14:01 passes.
        assertTrue("armed at " + armed, armed >= at.getTimeInMillis() - 1000L && armed <= Math.max(at.getTimeInMillis(), System.currentTimeMillis() + 60000L));
    }

    /** Settings' Restore lists the restored task's reminder again and none of a task it took away. */
    @Test
    public void restoreListsTheRemindersOfTheRestoredTasks() {
        // The backup and restore work with external storage, so both permissions are granted up
        // front.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VCMain main = openMain();
        tapTile(main, R.string.settings_name);
        // Settings' request is taken off the queue first, so the next request started for a result
        // is the taskpad's.
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tapTile(main, R.string.task_name);
        VCTaskpad pad = start(VCTaskpad.class, shadowOf(main).getNextStartedActivityForResult().intent);
        withReminder(pad, "Pay the rent");
        // The backup holds only Pay the rent with its reminder; the deletion and the new task both
        // come after it.
        tap(settings.findViewById(R.id.set_tv_backup));
        confirmed(settings, R.string.backup);
        deleteInDetail(pad, "Pay the rent");
        withReminder(pad, "Water the plants");
        assertEquals("[Water the plants]", reminders().toString());
        settings.showRestoreOptions(); // behind the trial's guard: Settings' Restore opens these only when licensed
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // from the backup folder
        confirmed(settings, R.string.restore);
        assertEquals("[Pay the rent]", reminders().toString());
    }

    @Test
    public void taskDeletedInTheDetailLeavesTheList() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Old task");
        addTask(pad, "Keep me");
        // The detail finishing shows it closed itself after the confirmed delete.
        assertTrue(deleteInDetail(pad, "Old task").isFinishing());
        loaded(pad);
        assertEquals("[Keep me]", listed(pad).toString());
        // firstId yields a non-positive id once no task has the title.
        assertTrue(id("Old task") <= 0);
    }

    @Test
    public void quickAddFromTheTaskpad() {
        VCTaskpad pad = openTasks();
        // The quick-add row opens in place, and task_ll_save saves it without opening the detail.
        tap(pad.findViewById(R.id.task_ll_addadd));
        assertEquals(View.VISIBLE, pad.findViewById(R.id.ll_quick_add).getVisibility());
        ((TextView) pad.findViewById(R.id.et_add_title)).setText("Call the bank");
        tap(pad.findViewById(R.id.task_ll_save));
        loaded(pad);
        assertEquals("[Call the bank]", listed(pad).toString());
        assertEquals("olTaskNotStarted", stored(id("Call the bank"), "status"));
        // The title field is cleared after the save, ready for the next entry.
        assertEquals("", ((TextView) pad.findViewById(R.id.et_add_title)).getText().toString());
    }

    @Test
    public void listMadeFromTheTaskpadMenuTakesAMovedTask() {
        // The list and the sync setting are written straight to the database before the taskpad
        // opens, so it loads them on start.
        ContactDatabase seed = new ContactDatabase(app);
        seed.open();
        AppSettings.setSyncGoogleTask(seed, true); // as a Google sync leaves the phone: sync on, the account's list
        seed.addTaskList("me@example.com", "My Tasks");
        seed.close();
        VCTaskpad pad = openTasks();
        showList(pad, "My Tasks");
        addTask(pad, "Buy stamps");
        addTask(pad, "Old task");
        assertEquals("[Buy stamps, Old task]", listed(pad).toString());
        // a long press on a row, Delete, yes
        for (View row : rows(pad.listContainer))
            if ("Old task".equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString()))
                row.findViewById(R.id.ll_onclick).performLongClick();
        chooseItem(R.string.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the deletion in the database and the reloaded list, as the two happen in
        // turn.
        waitFor(() -> id("Old task") <= 0 && listed(pad).size() == 1);
        assertEquals("[Buy stamps]", listed(pad).toString());

        chooseMenu(pad.headerView, R.string.manage_tasklist);
        chooseItem(R.string.create_tasklist);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) create.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Errands");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded(pad);
        // The new list becomes the one shown, and it starts empty.
        assertEquals("Errands", pad.listNameView.getText().toString());
        assertEquals("[]", listed(pad).toString());

        showList(pad, "My Tasks");
        assertEquals("[Buy stamps]", listed(pad).toString());
        chooseMenu(pad.headerView, R.string.move_tasks);
        choosePopup("Errands");
        AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning is formatted with the count of tasks to move, here 1, and the target list's
        // name.
        assertEquals(String.format(app.getString(R.string.move_tasks_warning), 1, "Errands"), shadowOf(move).getMessage().toString());
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the move the taskpad switches to the target list, which is what the wait watches
        // for.
        waitFor(() -> "Errands".equals(pad.listNameView.getText().toString()));
        loaded(pad);
        assertEquals("[Buy stamps]", listed(pad).toString());
        showList(pad, "My Tasks");
        // The source list is left empty, so the task moved rather than being copied.
        assertEquals("[]", listed(pad).toString());
    }

    /** The Actions screen of a list: Complete all completes that list's tasks, Delete completed deletes its done ones; another list's are kept. */
    @Test
    public void actionsCompleteAllAndDeleteCompletedKeepToTheListShown() {
        ContactDatabase seed = new ContactDatabase(app);
        seed.open();
        AppSettings.setSyncGoogleTask(seed, true);
        seed.addTaskList("me@example.com", "My Tasks");
        seed.close();
        VCTaskpad pad = openTasks();
        tap(pad.taskListLayout);
        // Elsewhere is made in the local list, outside My Tasks, and completed there to test
        // whether the actions reach past the list shown.
        choosePopup(app.getString(R.string.local_tasks));
        loaded(pad);
        addTask(pad, "Elsewhere");
        rows(pad.listContainer).get(0).findViewById(R.id.ll_check).performClick();
        waitFor(() -> "olTaskComplete".equals(stored(id("Elsewhere"), "status")));
        showList(pad, "My Tasks");
        addTask(pad, "Alpha");
        addTask(pad, "Beta");
        // Complete all runs first so that Delete completed then finds Alpha and Beta done.
        for (int action : new int[] {R.string.complete_all_tasks, R.string.delete_completed_tasks}) {
            chooseMenu(pad.headerView, R.string.actions);
            // Actions is opened for a result from the taskpad, and its result is not handed back,
            // because the checks read the database.
            TaskAction actions = start(TaskAction.class, startedForResult(pad, TaskAction.class).intent);
            clickable(actions.getWindow().getDecorView(), app.getString(action)).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Delete completed is awaited through the Actions screen finishing, and Complete all
            // through both stored statuses turning complete.
            waitFor(() -> action == R.string.delete_completed_tasks ? actions.isFinishing()
                    : "olTaskComplete olTaskComplete".equals(stored(id("Alpha"), "status") + " " + stored(id("Beta"), "status")));
        }
        assertTrue(id("Alpha") <= 0 && id("Beta") <= 0);
        // The other list's completed task survives Delete completed, so both actions keep to the
        // list shown.
        assertEquals("olTaskComplete", stored(id("Elsewhere"), "status"));
    }

    /** A task saved without a Google list reads "None" in its list row when edited, as a new task does. */
    @Test
    public void taskWithoutAListReadsNoneInItsListRow() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Buy stamps");
        VCTaskdetail detail = openTask(pad, "Buy stamps");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        // The list row is compared with the string resource opt_none, which reads None.
        assertEquals(app.getString(R.string.opt_none), detail.listText.getText().toString());
    }

    @Test
    public void repeatingTaskReopensItsPatternInTheRepeatEditor() {
        VCTaskpad pad = openTasks();
        VCTaskdetail detail = newTask(pad, "Water plants");
        EditRecurrence repeat = openRepeat(detail);
        // Pattern type 1 is the value read back later both from the RecurrenceType column and from
        // the reopened editor.
        repeat.switchPatternType(1);
        repeat.trySave();
        // The editor's result is handed to the detail by hand, as it would come back from the
        // activity started for a result.
        shadowOf(detail).receiveResult(repeat.getIntent(), Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        save(pad, detail);
        assertEquals("1", stored(id("Water plants"), "RecurrenceType"));

        detail = openTask(pad, "Water plants");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        repeat = openRepeat(detail);
        assertEquals("the editor shows the weekly pattern", 1, repeat.ee.recurrenceType);
    }

    /** A repeat set on a task due in a week: every weekday, ending after 5; the due date stays and the repeat reopens so. */
    @Test
    public void repeatOnATaskDueInAWeekKeepsItsDueDateAndReopensAsChosen() {
        VCTaskpad pad = openTasks();
        VCTaskdetail detail = newTask(pad, "Stretch");
        // A due date a week ahead is set before the repeat, so the check below shows the repeat
        // leaves it unchanged.
        tap(detail.findViewById(R.id.ll_today_7));
        EditRecurrence repeat = openRepeat(detail);
        tap(repeat.findViewById(R.id.rb_daily_weekday));
        ((EditText) repeat.findViewById(R.id.et_range_occurrence)).setText("5");
        tap(repeat.findViewById(R.id.rb_range_end_after));
        tap(headerButton(repeat.header, R.drawable.ic_save32));
        shadowOf(detail).receiveResult(repeat.getIntent(), Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        save(pad, detail);
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(AppUtils.formatDateKey(week), stored(id("Stretch"), "duedate").substring(0, 8));

        detail = openTask(pad, "Stretch");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        repeat = openRepeat(detail);
        // checked turns each button into true or false, so the expected string reads: weekday on,
        // every day off, end after on, count 5.
        assertEquals("weekday, end after 5", "true false true 5", checked(repeat, R.id.rb_daily_weekday) + " " + checked(repeat, R.id.rb_daily_everyday)
                + " " + checked(repeat, R.id.rb_range_end_after) + " " + ((EditText) repeat.findViewById(R.id.et_range_occurrence)).getText());
    }

    @Test
    public void taskKeepsBothItsAttachmentsWhenReopened() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
        VCTaskpad pad = openTasks();
        addTask(pad, "Tax papers");
        VCTaskdetail detail = openTask(pad, "Tax papers");
        // Two small files are written to the cache directory and attached one after another.
        for (String name : new String[] {"receipt.txt", "form.txt"}) {
            java.io.File file = new java.io.File(app.getCacheDir(), name);
            java.nio.file.Files.write(file.toPath(), name.getBytes());
            detail.addAttachment(file.getPath(), false);
            // Each attachment is awaited in the att_files column before the next begins;
            // String.valueOf turns a null column into text, so contains does not throw.
            waitFor(() -> String.valueOf(stored(id("Tax papers"), "att_files")).contains(name));
        }
        // A freshly opened detail reloads the task, so the count reflects what was stored, not
        // what the first detail held.
        assertEquals(2, openTask(pad, "Tax papers").attachmentManager.attachedFiles.size());
    }

    /** A file picked with the header's "Action file" in a new task is kept on Save (the row shows the mark), and through an edit; a removed one stays removed. */
    @Test
    public void fileAttachedInTheEditorIsKeptOnSave() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
        // Registers Picker under the authority picker, so queries on the content URI picked below
        // return its display name.
        Robolectric.setupContentProvider(Picker.class, "picker");
        VCTaskpad pad = openTasks();
        VCTaskdetail detail = newTask(pad, "Paint the fence");
        tap(headerButton(detail.headerBar, R.drawable.ic_attachment));
        choosePopup(app.getString(R.string.action_file));
        // The header's attachment button and Action file start a file chooser for a result, and
        // its request is taken here.
        Intent pickFile = shadowOf(detail).getNextStartedActivityForResult().intent;
        Uri colours = Uri.parse("content://picker/colours.txt");
        // The shadow resolver hands out the bytes of "green" when the attachment code opens the
        // picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(colours, new java.io.ByteArrayInputStream("green".getBytes()));
        // Answers the chooser as if the user had picked colours.txt.
        shadowOf(detail).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(colours));
        save(pad, detail);
        // The new task is the only row, so row 0 is the one that must show the attachment mark.
        assertTrue("attachment mark", rows(pad.listContainer).get(0).findViewById(R.id.img_att).getVisibility() == View.VISIBLE);
        detail = openTask(pad, "Paint the fence");
        assertEquals(1, detail.attachmentManager.attachedFiles.size());
        chooseMenu(detail.headerBar, R.string.menu_edit);
        ((TextView) detail.findViewById(R.id.tasktitle)).setText("Paint the gate");
        save(pad, detail);
        detail = openTask(pad, "Paint the gate");
        assertEquals(1, detail.attachmentManager.attachedFiles.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the strip shows a moment after the task opens
        View file = detail.attachmentList.getChildAt(0); // a long press on the file, Delete, Yes
        // A touch down with no up, then idling the main looper past the long-press timeout, makes
        // the strip fire its long press on the file.
        long down = android.os.SystemClock.uptimeMillis();
        detail.attachmentList.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, file.getWidth() / 2f, file.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        choosePopup(app.getString(R.string.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail is left with the header's left button, without Save, and the removal stays
        // anyway.
        tap(detail.headerBar.getLeftButton());
        assertEquals(0, openTask(pad, "Paint the gate").attachmentManager.attachedFiles.size());
    }

    /** The document picker: it names the file. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor files = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            files.addRow(new Object[] {uri.getLastPathSegment()});
            return files;
        }
        /**
         * The remaining operations do nothing; the test only queries names and reads streams
         * through the shadow resolver.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void googleSyncIsOfferedOnAFreshInstallAndBringsTasksBothWays() throws Exception {
        // The service starts with Call the bank in its first list, and the phone has never synced.
        String myTasks = startService();
        VCTaskpad pad = openTasks();
        // The first sync brings the service's list and its task down, and the taskpad then shows
        // that list.
        syncGoogle(pad);
        assertEquals("My Tasks", pad.listNameView.getText().toString());
        assertEquals("[Call the bank]", listed(pad).toString());

        addTask(pad, "Buy stamps");
        syncGoogle(pad);
        // The task added on the phone reaches the service's list next to the one that came down.
        assertEquals("[Buy stamps, Call the bank]", titles(myTasks).toString());
    }

    @Test
    public void taskEditedInTheDetailReachesGoogleAtTheNextSync() throws Exception {
        String myTasks = startService();
        VCTaskpad pad = openTasks();
        syncGoogle(pad);
        Thread.sleep(1100); // the next sync sends changes made from one second after this one
        VCTaskdetail detail = openTask(pad, "Call the bank");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        ((TextView) detail.findViewById(R.id.tasktitle)).setText("Call the bank at nine");
        save(pad, detail);
        syncGoogle(pad);
        assertEquals("[Call the bank at nine]", titles(myTasks).toString());
    }

    @Test
    public void taskMovedToAnotherListInTheDetailStandsOnceOnGoogle() throws Exception {
        String myTasks = startService();
        // Errands is made on the service before the phone's first sync, so that sync brings it
        // down and the detail's list popup offers it.
        com.google.api.services.tasks.model.TaskList errands = new com.google.api.services.tasks.model.TaskList();
        errands.setTitle("Errands");
        String errandsId = google.tasklists().insert(errands).execute().getId();
        VCTaskpad pad = openTasks();
        syncGoogle(pad);
        VCTaskdetail detail = openTask(pad, "Call the bank");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        tap(detail.listText);
        choosePopup("Errands");
        save(pad, detail);
        syncGoogle(pad);
        // The moved task has left its first list on the service and stands once, in Errands.
        assertEquals("[]", titles(myTasks).toString());
        assertEquals("[Call the bank]", titles(errandsId).toString());
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void checkBoxStampsTheCompletionAndASecondPressReopens() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Renew licence");
        long id = id("Renew licence");
        rows(pad.listContainer).get(0).findViewById(R.id.ll_check).performClick();
        waitFor(() -> "olTaskComplete".equals(stored(id, "status")));
        // The completion date is stored as today's date key.
        assertEquals(AppUtils.formatDateKey(Calendar.getInstance()), stored(id, "DateCompleted"));
        loaded(pad);
        // A second press on the same row returns the task to not started.
        rows(pad.listContainer).get(0).findViewById(R.id.ll_check).performClick();
        waitFor(() -> "olTaskNotStarted".equals(stored(id, "status")));
        loaded(pad);
        assertEquals("olTaskNotStarted", pad.listAdapter.getStatus(0));
    }

    /** The status tapped done in a new task's editor is saved with today's completion date. */
    @Test
    public void statusTappedDoneInANewTaskStampsTheCompletion() {
        VCTaskpad pad = openTasks();
        VCTaskdetail detail = newTask(pad, "Pay the rent");
        // Marking the status done in a new task's editor stamps the completion on the first save.
        tap(detail.findViewById(R.id.task_iv_completed));
        save(pad, detail);
        assertEquals("olTaskComplete", stored(id("Pay the rent"), "status"));
        assertEquals(AppUtils.formatDateKey(Calendar.getInstance()), stored(id("Pay the rent"), "DateCompleted"));
    }

    @Test
    public void quickAddTakesThePickedDueDateAndRefusesAnEmptyTitle() {
        tapTile(openMain(), R.string.daynight); // dark: the picked date, shown only in the hint, reads on the black field
        VCTaskpad pad = openTasks();
        tap(pad.findViewById(R.id.task_ll_addadd));
        // Saving the quick-add row with an empty title adds nothing.
        tap(pad.findViewById(R.id.task_ll_save));
        loaded(pad);
        assertEquals(0, pad.listAdapter.getCount());
        assertFalse(calendarShown(pad).contains("Pay rent")); // the calendar has read its months

        tap(pad.findViewById(R.id.task_ll_task_due));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        // The due-date button starts CalendarDialog for a result, which is run here by hand.
        CalendarDialog picker = start(CalendarDialog.class, request);
        withText(picker.getWindow().getDecorView(), app.getString(R.string.group_today)).performClick();
        // The picker finishes a moment after the tap, so the main looper is idled past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(picker.isFinishing());
        shadowOf(pad).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(String.valueOf(pad.titleEditText.getHint()).contains(pad.getString(R.string.sort_by_duedate))); // the picked date is shown only here
        fieldReads(pad.findViewById(R.id.et_add_title));
        ((TextView) pad.findViewById(R.id.et_add_title)).setText("Pay rent");
        tap(pad.findViewById(R.id.task_ll_save));
        loaded(pad);
        assertEquals("[Pay rent]", listed(pad).toString());
        // The quick-added task takes the picked day, today, as its due date.
        assertEquals(AppUtils.formatDateKey(Calendar.getInstance()), stored(id("Pay rent"), "duedate").substring(0, 8));
        assertTrue(calendarShown(pad).contains("Pay rent")); // with no editor save on the way
        // The search field is checked for readability in the dark theme in the same way as the
        // title field.
        tap(pad.findViewById(R.id.task_ll_search));
        fieldReads(pad.findViewById(R.id.search_task));
    }

    @Test
    public void sortByPriorityPutsTheHighPriorityTaskFirst() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Dated");
        addTask(pad, "Urgent");
        VCTaskdetail detail = openTask(pad, "Dated");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        // Dated is due today and Urgent, in fourteen days, has high importance, so the due-date
        // and priority orders disagree.
        tap(detail.findViewById(R.id.ll_today));
        save(pad, detail);
        detail = openTask(pad, "Urgent");
        chooseMenu(detail.headerBar, R.string.menu_edit);
        tap(detail.findViewById(R.id.ll_today_14));
        tap(detail.findViewById(R.id.task_tv_imp_high));
        save(pad, detail);
        assertEquals("[Dated, Urgent]", listed(pad).toString());

        tap(pad.findViewById(R.id.task_ll_sort));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        SortAction sort = start(SortAction.class, request);
        // radio finds the radio button labelled Sort by priority in the sort screen.
        radio(sort.getWindow().getDecorView(), app.getString(R.string.sort_by_priority)).performClick();
        sort.findViewById(R.id.btn_categorize_ok).performClick();
        // The sort screen's result is handed back, and the taskpad re-sorts from it.
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        loaded(pad);
        assertEquals("[Urgent, Dated]", listed(pad).toString());
    }

    @Test
    public void groupedByStatusACheckedTaskShowsDoneAndCanBeReopened() {
        VCTaskpad pad = openTasks();
        addTask(pad, "Grouped");
        long id = id("Grouped");
        tap(pad.findViewById(R.id.task_ll_sort));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        SortAction sort = start(SortAction.class, request);
        sort.groupByLabel.performClick();
        // The fourth group-by choice; isGroupedView below confirms the taskpad switched to the
        // grouped list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        sort.findViewById(R.id.btn_categorize_ok).performClick();
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        loaded(pad);
        assertTrue(pad.isGroupedView());

        groupedRow(pad).findViewById(R.id.ll_check).performClick();
        waitFor(() -> "olTaskComplete".equals(stored(id, "status")));
        loaded(pad);
        View check = groupedRow(pad).findViewById(R.id.img_check);
        // The check shows the completed tick, identified by the drawable resource its background
        // was created from.
        assertEquals(R.drawable.tickcompleted32, shadowOf(check.getBackground()).getCreatedFromResId());
        groupedRow(pad).findViewById(R.id.ll_check).performClick();
        waitFor(() -> "olTaskNotStarted".equals(stored(id, "status")));
    }

    @Test
    public void groupedByCategoryAscendingTogglesAndIsKept() {
        VCTaskpad pad = openTasks();
        VCTaskdetail detail = newTask(pad, "Wrap gifts");
        // The two due dates give a known order: with descending order the later task, Book party,
        // must come first.
        tap(detail.findViewById(R.id.ll_today_1)); // due tomorrow
        save(pad, detail);
        detail = newTask(pad, "Book party");
        tap(detail.findViewById(R.id.ll_today_7)); // due in a week
        save(pad, detail);
        tap(pad.findViewById(R.id.task_ll_sort));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        SortAction sort = start(SortAction.class, request);
        tap(sort.groupByLabel);
        // The second group-by choice is taken, then the order button is tapped once, turning it
        // from ascending to descending.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        tap(sort.findViewById(R.id.ll_sort));
        assertEquals(app.getString(R.string.sort_des), ((TextView) sort.findViewById(R.id.tv_sort)).getText().toString());
        tap(sort.findViewById(R.id.btn_categorize_ok));
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        loaded(pad);
        assertTrue(pad.isGroupedView());
        String grouped = "";
        for (int g = 0; g < pad.groupAdapter.getGroupCount(); g++)
            for (int c = 0; c < pad.groupAdapter.getChildrenCount(g); c++) grouped += text(pad.groupAdapter.getChildView(g, c, false, null, pad.groupListView));
        assertTrue(grouped, grouped.indexOf("Book party") >= 0 && grouped.indexOf("Book party") < grouped.indexOf("Wrap gifts"));

        tap(pad.findViewById(R.id.task_ll_sort));
        sort = start(SortAction.class, shadowOf(pad).getNextStartedActivityForResult().intent);
        // A reopened sort screen shows the order that was chosen before.
        assertEquals(app.getString(R.string.sort_des), ((TextView) sort.findViewById(R.id.tv_sort)).getText().toString());
        // This screen's result is never handed back, so the taskpad keeps the grouping and order
        // it already has.
        tap(sort.findViewById(R.id.ll_sort));
        assertEquals(app.getString(R.string.sort_asc), ((TextView) sort.findViewById(R.id.tv_sort)).getText().toString());

        // Still grouped: a long press's menu, Multi-select, Select all, Delete; both tasks go.
        for (int action : new int[] {R.string.multi_select_mode, R.string.select_all, R.string.menu_delete}) {
            groupedRow(pad).findViewById(R.id.ll_onclick).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // Each action is found in the long-press menu by its label, so the menu's order does
            // not matter.
            shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf(app.getString(action)));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // firstId returns -1 for a missing title, so both deletions are awaited.
        waitFor(() -> id("Wrap gifts") == -1L && id("Book party") == -1L);
    }

    // ---- helpers ----

    /** The Tasks service stand-in, the phone's Google account, and one task in its "My Tasks" list (returned). */
    private String startService() throws Exception {
        // Port 0 lets the server take any free port; the property set next makes GoogleTasksHelper
        // send its requests there.
        server = TasksServer.start(0);
        System.setProperty(GoogleTasksHelper.ROOT_URL_PROPERTY, server.rootUrl());
        // The Google account must be known to the AccountManager, because the sync's account
        // picker offers this account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // A separate client authorised as ACCOUNT, used only to seed and read the service.
        google = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                r -> r.getHeaders().setAuthorization("Bearer local:" + ACCOUNT)).setRootUrl(server.rootUrl()).setApplicationName("test").build();
        // The first list the service reports, which the taskpad later shows as My Tasks after a
        // sync.
        String myTasks = google.tasklists().list().execute().getItems().get(0).getId();
        Task task = new Task();
        task.setTitle("Call the bank");
        google.tasks().insert(myTasks, task).execute();
        return myTasks;
    }

    /** The taskpad's "Sync google", the account picked and continued, until that sync is done. */
    private static void syncGoogle(VCTaskpad pad) {
        chooseMenu(pad.headerView, R.string.sync_google);
        // Sync google starts SelectGoogleAccount for a result; Continue accepts the account it
        // shows, and the result is handed back to start the sync.
        ShadowActivity.IntentForResult request = startedForResult(pad, SelectGoogleAccount.class);
        SelectGoogleAccount picker = start(SelectGoogleAccount.class, request.intent);
        tap(picker.findViewById(R.id.ll_continue));
        shadowOf(pad).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The sync runs on a SyncTasklistThread, so the wait lasts until no such thread is alive
        // in the JVM.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SyncTasklistThread));
        loaded(pad);
    }

    /** The titles of a list's tasks on the service, sorted. */
    private ArrayList<String> titles(String listId) throws Exception {
        ArrayList<String> titles = new ArrayList<>();
        // An empty list comes back with null items, which gives an empty title list.
        java.util.List<Task> items = google.tasks().list(listId).execute().getItems();
        if (items != null) for (Task t : items) titles.add(t.getTitle());
        // Sorted so the comparison does not depend on the order the service returns.
        java.util.Collections.sort(titles);
        return titles;
    }

    private VCTaskpad openTasks() {
        VCMain main = openMain();
        tapTile(main, R.string.task_name);
        // The tasks tile starts the taskpad for a result, so its request is taken from VCMain's
        // queue and started by hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        VCTaskpad pad = start(VCTaskpad.class, request);
        loaded(pad);
        return pad;
    }

    /** Presses the taskpad's add button, types the title in VCTaskdetail and saves. */
    private void addTask(VCTaskpad pad, String title) {
        // Waits for the detail to finish and the taskpad to reload, so the new task is listed on
        // return.
        save(pad, newTask(pad, title));
    }

    /** Presses the taskpad's add button and types the title in the VCTaskdetail it opens. */
    private VCTaskdetail newTask(VCTaskpad pad, String title) {
        tap(pad.findViewById(R.id.task_ll_add));
        // Kept in taskRequest so save can hand this detail's result back under its own request.
        taskRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        VCTaskdetail detail = start(VCTaskdetail.class, taskRequest);
        ((TextView) detail.findViewById(R.id.tasktitle)).setText(title);
        return detail;
    }

    private void save(VCTaskpad pad, VCTaskdetail detail) {
        tap(headerButton(detail.headerBar, R.drawable.ic_save32));
        // The save may finish the detail after the tap returns, so the helper waits for it.
        waitFor(detail::isFinishing);
        // The result is passed under the detail's own request, so the taskpad treats it as that
        // detail's answer and reloads.
        shadowOf(pad).receiveResult(taskRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        loaded(pad);
    }

    /** Opens the listed task with a tap on its row. */
    private VCTaskdetail openTask(VCTaskpad pad, String title) {
        for (View row : rows(pad.listContainer))
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.findViewById(R.id.ll_onclick).performClick();
                taskRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
                // The detail is asked for the task by its row id, given as a string extra named
                // ROWID.
                assertEquals(Long.toString(id(title)), taskRequest.getStringExtra("ROWID"));
                return start(VCTaskdetail.class, taskRequest);
            }
        throw new AssertionError("no row " + title);
    }

    /** The task opened from the list, its detail's menu Delete, Yes; the list is handed the detail's result. */
    private VCTaskdetail deleteInDetail(VCTaskpad pad, String title) {
        VCTaskdetail detail = openTask(pad, title);
        chooseMenu(detail.headerBar, R.string.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete finish and set the detail's result before it is handed
        // back.
        idle();
        shadowOf(pad).receiveResult(taskRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        return detail;
    }

    /** A task due today with the detail's reminder switched on, saved. */
    private void withReminder(VCTaskpad pad, String title) {
        VCTaskdetail detail = newTask(pad, title);
        // The today button gives the task a due date for the reminder to ride on, and the reminder
        // icon switches the reminder on.
        tap(detail.findViewById(R.id.ll_today));
        tap(detail.findViewById(R.id.task_iv_reminder));
        save(pad, detail);
    }

    /** Yes on the settings' question, then waits for the job's "Completed successfully". */
    private static void confirmed(VCSettings settings, int job) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finishing dialog is recognised by its title being the job's own name, such as
        // R.string.backup after a backup.
        waitFor(() -> settings.getString(job).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }

    /** Runs the reminder services started so far, as the system would; the titles the reminder list then shows. */
    private ArrayList<String> reminders() {
        // The reminder rebuilds are run first, so the list read below reflects the latest changes.
        runReminderRebuilds();
        ArrayList<NotificationRecord> rows = new ArrayList<>();
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        db.loadNotifications(rows, false);
        db.close();
        ArrayList<String> titles = new ArrayList<>();
        for (NotificationRecord r : rows) titles.add(r.title);
        return titles;
    }

    private static long id(String title) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The title is bound as a query argument; when no task has it, the id comes back as -1,
        // which the waits rely on.
        long id = db.firstId("tasks", "title=?", title);
        db.close();
        return id;
    }

    private static String stored(long id, String column) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The value comes back as a string, possibly null, and tests compare it with status names,
        // date keys and digits.
        String value = db.getColumnValue("tasks", id, column);
        db.close();
        return value;
    }

    /** Taps the detail's repeat row and opens the repeat editor it asks for. */
    private EditRecurrence openRepeat(VCTaskdetail detail) {
        tap(detail.recurrenceFrame);
        // The repeat row starts EditRecurrence for a result, and it is run here by hand.
        return start(EditRecurrence.class, shadowOf(detail).getNextStartedActivityForResult().intent);
    }

    private static boolean checked(Activity screen, int id) {
        return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
    }

    /** Taps the list header and picks the list from its menu. */
    private static void showList(VCTaskpad pad, String name) {
        // The list header opens a popup of lists, and the assertion confirms the header then names
        // the list picked.
        tap(pad.taskListLayout);
        choosePopup(name);
        loaded(pad);
        assertEquals(name, pad.listNameView.getText().toString());
    }

    /** Clicks the item so labelled in the list dialog shown last. */
    private static void chooseItem(int label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<CharSequence> items = java.util.Arrays.asList(shadowOf(dialog).getItems());
        // The item is found by its label, not its position; a missing label gives index -1.
        shadowOf(dialog).clickOnItem(items.indexOf(RuntimeEnvironment.getApplication().getString(label)));
        // Idling lets the chosen item's action run before the caller goes on.
        idle();
    }

    /** The titles of the calendar opened from the list's calendar button, which is then closed. */
    private static ArrayList<String> calendarShown(VCTaskpad pad) {
        tap(pad.calendarLayout);
        VCCalendar calendar = start(VCCalendar.class, startedForResult(pad, VCCalendar.class).intent);
        // The calendar's titles are read only after its load thread has finished, or when no
        // thread was started.
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        ArrayList<String> titles = shown(calendar);
        calendar.finish();
        return titles;
    }

    private static void loaded(VCTaskpad pad) {
        // The taskpad reloads on syncWorker, so the wait lasts until that thread has ended or was
        // never made; idling then lets the results reach the views.
        waitFor(() -> pad.syncWorker == null || !pad.syncWorker.isAlive());
        idle();
    }

    /** The titles of the taskpad's rows as its adapter binds them. */
    private static ArrayList<String> listed(VCTaskpad pad) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < pad.listAdapter.getCount(); i++) {
            // Moves the adapter's own cursor, so its position is left on the last row read.
            pad.listAdapter.cursor.moveToPosition(i);
            titles.add(pad.listAdapter.cursor.getString("title"));
        }
        return titles;
    }

    /** The grouped list's only task row, as the list shows it. */
    private static View groupedRow(VCTaskpad pad) {
        ExpandableListAdapter groups = pad.groupAdapter;
        for (int g = 0; g < groups.getGroupCount(); g++)
            if (groups.getChildrenCount(g) > 0) return groups.getChildView(g, 0, true, null, pad.groupListView);
        throw new AssertionError("no grouped row");
    }

    private static View withText(View view, String label) {
        // Depth first, the first clickable TextView whose text equals the label exactly.
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** The view that takes clicks and shows just that label. */
    private static View clickable(View view, String label) {
        // Unlike withText, any view with a click listener counts, its text trimmed before
        // comparing.
        if (view.hasOnClickListeners() && text(view).trim().equals(label)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private static ArrayList<View> rows(View view) {
        ArrayList<View> rows = new ArrayList<>();
        // For an adapter view, fresh rows are bound from the adapter with no view to reuse, so
        // every item gets a row even when it is not on screen.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < a.getCount(); i++) rows.add(a.getView(i, null, (ViewGroup) view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Other groups are searched child by child, so a container holding the list yields
            // that list's rows.
            for (int i = 0; i < group.getChildCount(); i++) rows.addAll(rows(group.getChildAt(i)));
        }
        return rows;
    }

    /** Move tasks, a list picked, then No: Manage list's rename renames the list shown, not the one picked. */
    @Test
    public void moveAnsweredNoLeavesRenameOnTheListShown() {
        ContactDatabase seed = new ContactDatabase(app);
        seed.open();
        AppSettings.setSyncGoogleTask(seed, true);
        seed.addTaskList("me@example.com", "My Tasks");
        seed.addTaskList("me@example.com", "Errands");
        seed.close();
        VCTaskpad pad = openTasks();
        showList(pad, "My Tasks");
        chooseMenu(pad.headerView, R.string.move_tasks);
        choosePopup("Errands");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chooseMenu(pad.headerView, R.string.manage_tasklist);
        chooseItem(R.string.rename_tasklist);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Home");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Errands keeps its name and Home now exists, so the rename fell on My Tasks, the list
        // shown, and not on the list picked for the move.
        showList(pad, "Errands");
        showList(pad, "Home");
    }
}
