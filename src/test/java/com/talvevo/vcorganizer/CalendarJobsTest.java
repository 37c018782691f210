package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The calendar jobs from StartApp on: the views' tabs and what each view shows, an event created in
 * the event editor, its reminder (a repeating event's for each occurrence), a weekly event and its occurrences, tapping, moving and deleting
 * one occurrence and then the series, an event cut or copied and pasted (or pasted and edited) on another day, the week's first day as the month and the date picker show it,
 * and the diary (with its own calendar) and pairing tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent editorRequest;

    @Before
    public void emptyTheMonthBuffers() {
        CalendarCache.clearAll();
    }

    /** In portrait the tab bar offers month, week, day, list and a new event; each view shows the event's title. */
    @Test
    public void viewTabsShowTheEventsTitlesInPortrait() throws Exception {
        VCCalendar calendar = openCalendar();
        tab(calendar, 4);
        editorRequest = startedForResult(calendar, VCEventpad.class).intent;
        VCEventpad pad = start(VCEventpad.class, editorRequest);
        title(pad, "Dentist");
        saveAndReturn(calendar, pad);

        for (int mode : new int[] {1, 2, 0}) {
            tab(calendar, mode);
            // The month grid writes titles when its day list is hidden (the header's "Change mode").
            for (int press = 0; mode == 0 && calendar.eventListVisible && press < 3; press++)
                chooseMenu(calendar.header, R.string.change_mode);
            settle(calendar);
            assertEquals(mode, calendar.calendarMode);
            assertTrue("view " + mode + ": " + drawn(calendar), drawn(calendar).contains("Dentist"));
        }
        tab(calendar, 3);
        assertEquals(3, calendar.calendarMode);
        assertTrue(text(calendar.diaryListView), text(calendar.diaryListView).contains("Dentist"));
    }

    /** The week and day views write an event's title in a colour that stands out from its tile. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weekAndDayViewsWriteTheTitleReadably() {
        VCCalendar calendar = openCalendar();
        saveEvent(calendar, "Dentist");
        for (int mode : new int[] {1, 2}) {
            tab(calendar, mode);
            DayWeekView view = dayView(calendar);
            Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            // The title's line, right of the event's icon, holds more than one colour.
            DayWeekTouchRegion line = view.hitAreas.get(0);
            HashSet<Integer> colours = new HashSet<>();
            for (int x = (int) (line.left + line.right) / 2; x < line.right; x++)
                for (int y = (int) line.top; y < line.bottom; y++) colours.add(shown.getPixel(x, y));
            assertTrue("view " + mode + ": one colour", colours.size() > 1);
        }
    }

    @Test
    public void eventCreatedInTheEditorShowsInTheCalendar() {
        VCCalendar calendar = openCalendar();
        saveEvent(calendar, "Dentist");
        assertTrue(shown(calendar).toString(), shown(calendar).contains("Dentist"));
    }

    /** A reminder picked in the editor is stored, armed by the save alone, and its alarm shows the event. */
    @Test
    public void reminderChosenInThePickerIsArmedBySavingAndFires() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        weekAhead(pad); // so the reminder of an event starting today is due now in any time zone
        saveAndReturn(calendar, pad);
        long row = calendar.calBuffer.get(indexOf(calendar, "Dentist")).getItem().rowId;
        assertEquals("10080", stored("events", row, "ReminderMinutesBeforeStart"));

        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 60000L);
        // The event's start is local time; its reminder is due a week before it, whatever the zone.
        ArrayList<NotificationRecord> rows = new ArrayList<>();
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        db.loadNotifications(rows, true);
        db.close();
        Calendar due = AppUtils.parseDateKey(stored("events", row, "start"));
        due.add(Calendar.MINUTE, -10080);
        assertEquals(due.getTimeInMillis(), AppUtils.parseKey(rows.get(0).reminderTime, java.util.TimeZone.getTimeZone("UTC")).getTimeInMillis());

        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        ArrayList<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(java.util.Collections.singletonList("Dentist"), shown);
    }

    /** A yearly third Tuesday of March made today: its reminder is armed before that Tuesday, not for the day it was made, and the series opened in the editor starts on its first such Tuesday. */
    @Test
    public void yearlySeriesStartsAndIsRemindedOnItsPatternsDays() {
        VCCalendar calendar = openCalendar();
        yearlyInMarch(calendar, "Budget", R.string.day_third, R.string.tuesday);
        assertEquals(reminderOf("Budget", 0, 15), reminderAlarm().triggerAtTime);
        Calendar first = AppUtils.parseDateKey(dates(occurrences("Budget", Calendar.getInstance(), 800)).get(0));
        goToDate(calendar, first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DATE));
        assertEquals(AppUtils.formatDateKey(first), editFromCalendar(calendar, "Budget", 1).findViewById(R.id.event_tv_start_date).getTag());
    }

    /** A weekly event with a week's reminder (due now for its next occurrence): it rings for that occurrence, then the next week's is armed; the rung occurrence renamed on its own rings no more, and dismissed, the next week's stays. */
    @Test
    public void weeklyEventsReminderRingsForEachOccurrence() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Choir");
        weekAhead(pad);
        EditRecurrence recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.weekly));
        saveRecurrence(pad, recurrence);
        saveAndReturn(calendar, pad);

        new AlarmReceiver().onReceive(app, shadowOf(reminderAlarm().operation).getSavedIntent());
        java.util.List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        String next = upcoming("Choir").get(0).substring(0, 8);
        assertTrue(next, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("ORG_DATE").startsWith(next));
        assertEquals(reminderOf("Choir", 1, 10080), armedReminder().triggerAtTime);

        // The rung occurrence renamed on its own ("Open this occurrence") rings no more and is listed once, by its new name.
        Calendar day = AppUtils.parseDateKey(next);
        goToDate(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ListView list = dayList(calendar);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        editorRequest = startedForResult(calendar, VCEventpad.class).intent;
        pad = start(VCEventpad.class, editorRequest);
        tap(pad.editButton);
        idle();
        chooseInDialog(0);
        title(pad, "Choir solo");
        saveAndReturn(calendar, pad);
        new AlarmReceiver().onReceive(app, shadowOf(reminderAlarm().operation).getSavedIntent());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // Dismissed in the reminder list, the rung one goes and the next occurrence's stays.
        VCNotificationpad reminders = start(VCNotificationpad.class, new Intent(app, VCNotificationpad.class));
        waitFor(() -> !reminders.fillThread.isAlive() && reminders.notifications.size() == 2);
        int rung = "Choir solo".equals(reminders.notifications.get(0).title) ? 0 : 1;
        assertEquals("Choir", reminders.notifications.get(1 - rung).title);
        reminders.selectItem(rung);
        chooseItem(app.getString(R.string.dismiss));
        waitFor(() -> !reminders.fillThread.isAlive());
        String after = upcoming("Choir").get(0).substring(0, 8); // the renamed one is "Choir" no more
        assertEquals(1, reminders.notifications.size());
        assertTrue(after, reminders.notifications.get(0).originalDate.startsWith(after));
    }

    /** The default reminder chosen in the calendar's sync settings is kept: after the next start a new event gets it. */
    @Test
    public void defaultReminderChosenInTheSettingsIsKeptForTheNextStart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DEFAULT_START", -1).commit();
        Robolectric.buildActivity(StartApp.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartApp.class.getName())).setup();
        VCMain main = start(VCMain.class, nextStarted(VCMain.class));
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_synccalendar));
        SettingsSyncEvent sync = start(SettingsSyncEvent.class, startedForResult(settings, SettingsSyncEvent.class).intent);
        tap(sync.findViewById(R.id.tv_event_reminder));
        String halfHour = "30 " + app.getString(R.string.opt_minute);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(java.util.Arrays.asList(shadowOf(picker).getItems()).indexOf(halfHour));
        idle();

        AppUtils.defaultReminderMinutes = 15; // the next start, in a new process, begins with the built-in default
        VCCalendar calendar = openCalendar();
        long row = saveEvent(calendar, "Dentist");
        assertEquals("30", stored("events", row, "ReminderMinutesBeforeStart"));
    }

    @Test
    public void weeklyEventRepeatsAndItsOccurrencesAndSeriesDelete() {
        VCCalendar calendar = openCalendar();
        createWeekly(calendar, "Team meeting");

        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        EventData stored = db.getEvent(db.firstId("events", "title=?", "Team meeting"), false);
        db.close();
        assertEquals(stored.getPattern() + " " + dates(occurrences("Team meeting", today, 21)),
                4, occurrences("Team meeting", today, 21).size());
        assertEquals("True", stored.reminderSet);

        // One occurrence, picked from the calendar's list and deleted through its menu and prompts.
        int index = indexOf(calendar, "Team meeting");
        String day = calendar.calBuffer.get(index).getItem().getStartDateTime().substring(0, 8);
        calendar.copyPasteEventsWithHits(3, indexList(index));
        chooseInDialog(0);
        confirmDialog();
        waitFor(() -> occurrences("Team meeting", today, 21).size() == 3);
        for (EventWrapper w : occurrences("Team meeting", today, 21)) {
            assertFalse(w.getItem().getStartDateTime().startsWith(day));
        }

        // The calendar's search (in a calendar opened anew) lists the series once, its start written as a date and time.
        VCCalendar searching = openCalendar();
        tap(headerButton(searching.header, R.drawable.ic_menu_search_holo_dark));
        searching.searchText.setText("Team meeting");
        searching.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> searching.eventListContainer.getChildAt(0) instanceof ListView && !searching.searchResults.isEmpty());
        ListView found = (ListView) searching.eventListContainer.getChildAt(0);
        String when = new java.text.SimpleDateFormat(AppUtils.dateFormat + ", " + AppUtils.timeFormat).format(AppUtils.parseDateKey(stored.start).getTime());
        assertEquals(listed(found), 1, found.getAdapter().getCount());
        assertEquals("Team meeting " + when, listed(found).trim());
        // The start screen's search lists it once too.
        VCMain main = start(VCMain.class, new Intent(app, VCMain.class));
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        search.searchText.setText("Team meeting");
        tap(search.findViewById(R.id.ll_search));
        waitFor(() -> search.resultList != null && !search.resultAdapter.searchMode && listed(search.resultList).contains("Team meeting"));
        assertEquals(listed(search.resultList), 2, listed(search.resultList).split("Team meeting").length);

        // Then the whole series.
        settle(calendar);
        calendar.refresh();
        settle(calendar);
        calendar.copyPasteEventsWithHits(3, indexList(indexOf(calendar, "Team meeting")));
        chooseInDialog(1);
        confirmDialog();
        waitFor(() -> occurrences("Team meeting", today, 21).isEmpty());
    }

    /** Two events at one time in the day's time grid: a tap lists both, and choosing the weekly one opens it. */
    @Test
    public void tappedOccurrenceInTheHitListOpens() throws Exception {
        // The time grid is the day view's time/grid switch; it stays for the app's life, so it is put back.
        AppSettings.setGridModeDay(app, true);
        try {
            VCCalendar calendar = openCalendar();
            createWeekly(calendar, "Yoga");
            VCEventpad pad = startEventpad(calendar);
            title(pad, "Dentist");
            saveAndReturn(calendar, pad);
            long series = calendar.calBuffer.get(indexOf(calendar, "Yoga")).getItem().rowId;

            tab(calendar, 2);
            assertTrue(drawn(calendar), drawn(calendar).contains("Dentist"));
            DayWeekView day = dayView(calendar);
            DayWeekTouchRegion block = day.hitAreas.get(0);
            View cell = (View) day.getParent();
            float x = (block.left + block.right) / 2 + cell.getLeft(), y = (block.top + block.bottom) / 2 + cell.getTop();
            long now = SystemClock.uptimeMillis();
            calendar.weekGallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            calendar.weekGallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle();

            AlertDialog hits = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertNotNull("no hit list", hits.getListView());
            ListAdapter rows = hits.getListView().getAdapter();
            ArrayList<String> titles = new ArrayList<>();
            for (int i = 0; i < rows.getCount(); i++) titles.add(String.valueOf(rows.getItem(i)));
            assertTrue(titles.toString(), titles.contains("Dentist"));
            shadowOf(hits).clickOnItem(titles.indexOf("Yoga"));
            idle();
            editorRequest = startedForResult(calendar, VCEventpad.class).intent;
            assertEquals(Long.toString(series), editorRequest.getStringExtra("ROWID"));
            pad = start(VCEventpad.class, editorRequest);
            assertEquals("Yoga", ((EditText) pad.findViewById(R.id.eventtitle)).getText().toString());
        } finally {
            AppSettings.setGridModeDay(app, false);
        }
    }

    /** A file picked with the header's "Action file" shows when the saved event is opened again (its read view once); removed there (long press, Delete, Yes), it leaves the strip and stays removed. */
    @Test
    public void fileAttachedToAnEventShowsWhenReopenedAndCanBeRemoved() {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
        Robolectric.setupContentProvider(TasksJobsTest.Picker.class, "picker");
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        tap(headerButton(pad.headerBar, R.drawable.ic_attachment));
        choosePopup(app.getString(R.string.action_file));
        Intent pickFile = shadowOf(pad).getNextStartedActivityForResult().intent;
        android.net.Uri card = android.net.Uri.parse("content://picker/card.txt");
        shadowOf(app.getContentResolver()).registerInputStream(card, new java.io.ByteArrayInputStream("hello".getBytes()));
        shadowOf(pad).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(card));
        saveAndReturn(calendar, pad);
        pad = openFromCalendar(calendar, "Dentist");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the strip shows a moment after the event opens
        assertTrue(pad.attachList.isShown() && text(pad.attachList).contains("card.txt"));
        assertEquals("Dentist ", text(pad.findViewById(R.id.eventtitle_ll_readonly))); // once, not again when the strip shows
        View file = pad.attachList.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        pad.attachList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, file.getWidth() / 2f, file.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        choosePopup(app.getString(R.string.menu_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text(pad.attachList).contains("card.txt"));
        tap(pad.headerBar.getLeftButton());
        assertEquals(0, openFromCalendar(calendar, "Dentist").attachmentHandler.getAttachedFileCount());
    }

    /** An attendee typed in the attendee picker is stored with the event. */
    @Test
    public void attendeeAddedInThePickerIsSavedWithTheEvent() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        tap(pad.findViewById(R.id.ll_add_attendee));
        Intent request = startedForResult(pad, EditAttendee.class).intent;
        EditAttendee picker = start(EditAttendee.class, request);
        ((EditText) picker.findViewById(R.id.et_attendee)).setText("ana@example.org");
        tap(picker.findViewById(R.id.rb_optional));
        tap(picker.headerView.getLeftButton());
        shadowOf(pad).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        saveAndReturn(calendar, pad);
        long row = calendar.calBuffer.get(indexOf(calendar, "Dentist")).getItem().rowId;
        assertTrue(stored("events", row, "Recipients"), stored("events", row, "Recipients").contains("ana@example.org"));
    }

    @Test
    public void existingEventIsChangedInTheEditor() {
        VCCalendar calendar = openCalendar();
        long row = saveEvent(calendar, "Dentist");

        VCEventpad pad = openFromCalendar(calendar, "Dentist");
        assertEquals("Dentist", ((EditText) pad.findViewById(R.id.eventtitle)).getText().toString());
        tap(pad.editButton);
        idle();
        title(pad, "Dentist at noon");
        pad.setStartTime(12, 0);
        tap(pad.showAsView);
        chooseItem(app.getString(R.string.value_show_as_free));
        assertEquals(app.getString(R.string.value_show_as_free), pad.showAsView.getText().toString());
        saveAndReturn(calendar, pad);

        assertTrue(shown(calendar).toString(), shown(calendar).contains("Dentist at noon"));
        assertFalse(shown(calendar).contains("Dentist"));
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        EventData stored = db.getEvent(row, false);
        db.close();
        assertEquals("Dentist at noon", stored.title);
        assertEquals("1200", stored.start.substring(8, 12));
    }

    /** The read view's menu Edit changes the event itself (no copy); opened from the calendar's search, its Delete asks, and Yes deletes the event, which the search, the month and the list no longer show. The read view's values read on their background. */
    @Test
    public void eventIsEditedAndDeletedFromItsReadViewsMenu() {
        VCCalendar calendar = openCalendar();
        long row = saveEvent(calendar, "Dentist");

        VCEventpad pad = openFromCalendar(calendar, "Dentist");
        chooseMenu(pad.headerBar, R.string.menu_edit);
        title(pad, "Dentist at 9");
        saveAndReturn(calendar, pad);
        assertEquals(row, calendar.calBuffer.get(indexOf(calendar, "Dentist at 9")).getItem().rowId);
        assertFalse(shown(calendar).contains("Dentist"));

        // Opened from the calendar's search, deleted there, it is no longer listed.
        tap(headerButton(calendar.header, R.drawable.ic_menu_search_holo_dark));
        calendar.searchText.setText("Dentist");
        calendar.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> calendar.eventListContainer.getChildAt(0) instanceof ListView && !calendar.searchResults.isEmpty());
        ListView found = (ListView) calendar.eventListContainer.getChildAt(0);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        editorRequest = startedForResult(calendar, VCEventpad.class).intent;
        pad = start(VCEventpad.class, editorRequest);
        assertTrue("contrast", contrast((TextView) labelled(pad.readOnlyLayout, "Dentist at 9")) >= 4.5f);
        chooseMenu(pad.headerBar, R.string.menu_delete);
        assertTrue(pad.readOnlyLayout.isShown());
        confirmDialog();
        waitFor(pad::isFinishing);
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        assertEquals(-1L, db.firstId("events", "_id=?", Long.toString(row)));
        db.close();
        shadowOf(calendar).receiveResult(editorRequest, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        settle(calendar);
        assertEquals(0, ((ListView) calendar.eventListContainer.getChildAt(0)).getCount()); // the search's list shows no row
        for (int mode : new int[] {0, 3}) { // the month grid's day list and the list
            tab(calendar, mode);
            assertFalse("view " + mode + ": " + shown(calendar), shown(calendar).contains("Dentist at 9"));
        }
    }

    /** A note typed in EditNote and an icon picked in IconSelect come back when the event is reopened; a search with "Search include note" ticked finds the note. */
    @Test
    public void eventsNoteAndIconComeBackAndTheNoteIsFound() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        writeNote(pad, "Bring the x-rays");
        tap((View) pad.iconPreview.getParent());
        Intent request = startedForResult(pad, IconSelect.class).intent;
        IconSelect icons = start(IconSelect.class, request);
        icons.gridView.performItemClick(icons.gridView.getAdapter().getView(2, null, icons.gridView), 2, 2);
        shadowOf(pad).receiveResult(request, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        saveAndReturn(calendar, pad);

        VCEventpad reopened = openFromCalendar(calendar, "Dentist");
        assertTrue(text(reopened.readOnlyLayout), text(reopened.readOnlyLayout).contains("Bring the x-rays"));
        tap(reopened.editButton);
        assertEquals("Bring the x-rays", reopened.bodyText.getText().toString());
        assertEquals(IconManager.iconIdForIndex(icons.adapter.getPath(2)), shadowOf(reopened.iconPreview.getDrawable()).getCreatedFromResId());

        VCMain main = start(VCMain.class, new Intent(app, VCMain.class));
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        tap(search.findViewById(R.id.ll_set));
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        idle();
        options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        search.searchText.setText("x-rays");
        tap(search.findViewById(R.id.ll_search));
        waitFor(() -> search.resultList != null && listed(search.resultList).contains("Dentist"));
    }

    @Test
    public void oneOccurrenceOfAWeeklyEventIsMoved() {
        VCCalendar calendar = openCalendar();
        createWeekly(calendar, "Yoga");
        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        String start = calendar.calBuffer.get(indexOf(calendar, "Yoga")).getItem().getStartDateTime();
        String day = start.substring(0, 8);
        int hour = start.startsWith("18", 8) ? 7 : 18;
        String moved = String.format("%02d00", hour);

        VCEventpad pad = editFromCalendar(calendar, "Yoga", 0);
        assertEquals(start.substring(8, 12), pad.findViewById(R.id.event_tv_start_time).getTag());
        pad.setStartTime(hour, 0);
        saveAndReturn(calendar, pad);

        ArrayList<String> starts = dates(occurrences("Yoga", today, 21));
        assertEquals(starts.toString(), 4, starts.size());
        assertTrue(starts.toString(), starts.contains(day + moved));
        assertEquals(starts.toString(), 1, starts.stream().filter(d -> d.endsWith(moved)).count());

        // Moved once more (this occurrence, if asked), it still stands once, at the newest time.
        String again = String.format("%02d30", hour);
        calendar.refresh();
        settle(calendar);
        pad = openFromCalendar(calendar, "Yoga");
        tap(pad.editButton);
        idle();
        if (ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()) chooseInDialog(0);
        pad.setStartTime(hour, 30);
        saveAndReturn(calendar, pad);
        starts = dates(occurrences("Yoga", today, 21));
        assertEquals(starts.toString(), 4, starts.size());
        assertTrue(starts.toString(), starts.contains(day + again));
        assertEquals(starts.toString(), 1, starts.stream().filter(d -> d.startsWith(day)).count());
    }

    /** An event cut in the calendar and pasted (menu Paste) on the day shown moves there at its time and length; copied and pasted, or pasted through the editor (Paste and edit), it stands on both days. */
    @Test
    public void eventCutOrCopiedIsPastedOnTheDayShown() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        saveAndReturn(calendar, pad);
        EventItem event = calendar.calBuffer.get(indexOf(calendar, "Dentist")).getItem();
        String start = event.getStartDateTime(), end = stored("events", event.rowId, "end");
        reminderAlarm(); // the save's
        ArrayList<String> expected = new ArrayList<>();
        for (int round = 0; round < 3; round++) { // cut, copy, copy and edit
            calendar.copyPasteEventsWithHits(round == 0 ? 2 : 1, indexList(indexOf(calendar, "Dentist")));
            Calendar day = AppUtils.parseDateKey(start);
            day.add(Calendar.DATE, 2 * round + 2);
            goToDate(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            chooseMenu(calendar.header, round < 2 ? R.string.paste : R.string.paste_and_edit);
            if (round == 2) {
                editorRequest = startedForResult(calendar, VCEventpad.class).intent;
                saveAndReturn(calendar, start(VCEventpad.class, editorRequest));
            }
            settle(calendar);
            String key = AppUtils.formatDateKey(day);
            expected.add(key + start.substring(8));
            if (round == 0) assertEquals(reminderOf("Dentist", 0, Integer.parseInt(stored("events", event.rowId, "ReminderMinutesBeforeStart"))), reminderAlarm().triggerAtTime); // armed at its new time
            ArrayList<String> shownOn = new ArrayList<>();
            for (EventWrapper w : new ArrayList<>(calendar.calBuffer)) shownOn.add(w.getSubject() + "@" + w.getGroupKey());
            assertTrue(shownOn.toString(), shownOn.contains("Dentist@" + key));
        }
        assertEquals(expected, dates(occurrences("Dentist", AppUtils.parseDateKey(start.substring(0, 8)), 10)));
        assertEquals(expected.get(0).substring(0, 8) + end.substring(8), stored("events", event.rowId, "end"));
    }

    /** An event cut, then another one written in the editor before the paste: the cut one still moves to the day shown. */
    @Test
    public void cutEventIsPastedAfterAnotherIsWritten() {
        VCCalendar calendar = openCalendar();
        long row = saveEvent(calendar, "Dentist");
        calendar.copyPasteEventsWithHits(2, indexList(indexOf(calendar, "Dentist")));
        saveEvent(calendar, "Lunch");
        Calendar day = AppUtils.parseDateKey(stored("events", row, "start"));
        day.add(Calendar.DATE, 2);
        goToDate(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        chooseMenu(calendar.header, R.string.paste);
        settle(calendar);
        assertEquals(AppUtils.formatDateKey(day), stored("events", row, "start").substring(0, 8));
    }

    /** One occurrence of a weekly event, long-pressed in the month's day list, cut and pasted (menu Paste) on the next day moves alone, with no time chooser after it. */
    @Test
    public void oneOccurrenceCutAndPastedMovesAlone() {
        VCCalendar calendar = openCalendar();
        createWeekly(calendar, "Yoga");
        String first = calendar.calBuffer.get(indexOf(calendar, "Yoga")).getItem().getStartDateTime();
        Calendar day = AppUtils.parseDateKey(first);
        ArrayList<String> expected = dates(occurrences("Yoga", AppUtils.parseDateKey(first.substring(0, 8)), 21));
        day.add(Calendar.DATE, 7);
        goToDate(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ListView rows = dayList(calendar);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        chooseItem(calendar.getString(R.string.cut));
        day.add(Calendar.DATE, 1);
        goToDate(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        chooseMenu(calendar.header, R.string.paste);
        settle(calendar);
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()); // pasted once, no time chooser after
        expected.set(1, AppUtils.formatDateTimeNoSeconds(day));
        assertEquals(expected, dates(occurrences("Yoga", AppUtils.parseDateKey(first.substring(0, 8)), 21)));
    }

    /** Weekly on two days, ending after 6, chosen in the recurrence editor (its range's dates in the editor's long format): the reopened event's editor shows it so, with the event's times. */
    @Test
    public void eventsRecurrenceReopensAsChosenWithItsTimes() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Choir");
        EditRecurrence recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.weekly));
        CheckBox monday = recurrence.findViewById(R.id.chk_week_monday); // the start's day is ticked; one more
        tap(monday.isChecked() ? recurrence.findViewById(R.id.chk_week_tuesday) : monday);
        ((EditText) recurrence.findViewById(R.id.et_range_occurrence)).setText(""); // a cleared count is not saved
        tap(headerButton(recurrence.header, R.drawable.ic_save32));
        assertFalse(recurrence.isFinishing());
        ((EditText) recurrence.findViewById(R.id.et_range_occurrence)).setText("6");
        tap(recurrence.findViewById(R.id.rb_range_end_after));
        for (int date : new int[] {R.id.tv_startdate, R.id.tv_end_by}) // the range's dates read as the event editor's do
            assertEquals(new java.text.SimpleDateFormat(AppUtils.longDateFormat).format(AppUtils.parseDateKey((String) recurrence.findViewById(date).getTag()).getTime()),
                    ((TextView) recurrence.findViewById(date)).getText().toString());
        String chosen = showing(recurrence);
        assertEquals(chosen, 2, chosen.split("chk_week_[a-z]*=true").length - 1);
        saveRecurrence(pad, recurrence);
        saveAndReturn(calendar, pad);

        pad = editFromCalendar(calendar, "Choir", 1);
        assertEquals(chosen, showing(openRecurrence(pad)));
    }

    /** The range's start and its end-by date both picked as today: the range ends on its start day, as picked. */
    @Test
    public void recurrenceRangeCanEndOnItsStartDay() {
        VCEventpad pad = startEventpad(openCalendar());
        EditRecurrence recurrence = openRecurrence(pad);
        for (int date : new int[] {R.id.tv_startdate, R.id.tv_end_by}) {
            tap(recurrence.findViewById(date));
            Intent ask = startedForResult(recurrence, CalendarDialog.class).intent;
            CalendarDialog picker = start(CalendarDialog.class, ask);
            tap(labelled(picker.getWindow().getDecorView(), app.getString(R.string.group_today)));
            shadowOf(recurrence).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle();
        }
        assertEquals(text(recurrence.findViewById(R.id.tv_startdate)), text(recurrence.findViewById(R.id.tv_end_by)));
        assertTrue(((CompoundButton) recurrence.findViewById(R.id.rb_range_on_the)).isChecked());
    }

    /** The recurrence editor's End time opens the time picker on the end; Start time opens it on the start, and a picked hour moves the end along; with a picked hour's duration, saved, the event reopens at that hour and length, as does its recurrence; a day's length keeps an all-day event all day, on that one day. */
    @Test
    public void recurrenceTimesOpenTheirOwnPickers() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Choir");
        EditRecurrence recurrence = openRecurrence(pad);
        TextView start = recurrence.findViewById(R.id.tv_start), duration = recurrence.findViewById(R.id.tv_duration);
        String length = duration.getText().toString();
        tap(recurrence.findViewById(R.id.tv_end));
        assertEquals(((String) recurrence.findViewById(R.id.tv_end).getTag()).substring(8, 12),
                startedForResult(recurrence, TimeDialog.class).intent.getStringExtra("TIME"));
        tap(start);
        Intent request = startedForResult(recurrence, TimeDialog.class).intent;
        assertEquals(((String) start.getTag()).substring(8, 12), request.getStringExtra("TIME"));
        TimeDialog picker = start(TimeDialog.class, request);
        picker.hourAdapter.getView(3, null, null).findViewWithTag(14).performClick();
        labelled(picker.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        shadowOf(recurrence).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("14 " + length, ((String) start.getTag()).substring(8, 10) + " " + duration.getText());
        tap(duration);
        chooseItem("1 " + app.getString(R.string.opt_hour));
        String chosen = showing(recurrence.findViewById(R.id.ll_time)), times = start.getTag() + " " + recurrence.findViewById(R.id.tv_end).getTag();
        saveRecurrence(pad, recurrence);
        saveAndReturn(calendar, pad);

        pad = editFromCalendar(calendar, "Choir", 1);
        assertEquals(times, "" + pad.findViewById(R.id.event_tv_start_date).getTag() + pad.findViewById(R.id.event_tv_start_time).getTag()
                + " " + pad.findViewById(R.id.event_tv_end_date).getTag() + pad.findViewById(R.id.event_tv_end_time).getTag());
        pad.setStartTime(16, 0); // typed in the event's own row: it stays when the recurrence editor changes only the pattern
        recurrence = openRecurrence(pad);
        assertEquals(chosen, showing(recurrence.findViewById(R.id.ll_time)));
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.weekly));
        saveRecurrence(pad, recurrence);
        assertEquals("1600", pad.findViewById(R.id.event_tv_start_time).getTag());
        tap(pad.findViewById(R.id.event_chk_allday)); // an all-day event given a day's length in the recurrence editor stays all day
        recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_duration));
        chooseItem("1 " + app.getString(R.string.opt_day));
        saveRecurrence(pad, recurrence);
        assertTrue(((CheckBox) pad.findViewById(R.id.event_chk_allday)).isChecked());
        // saved, each weekly occurrence covers that one day, in the week view's all-day band
        Calendar day = AppUtils.parseDateKey(pad.findViewById(R.id.event_tv_start_date).getTag() + "0000");
        saveAndReturn(calendar, pad);
        ArrayList<EventWrapper> days = occurrences("Choir", day, 4);
        assertEquals(dates(days).toString(), 1, days.size());
        assertTrue(days.get(0).isReadOnly());
    }

    /** The yearly row: the start's month by name, a month picked for "Every" and a day; then the nth weekday of a month, each field picked in its own list, which the event's recurrence line names. */
    @Test
    public void yearlyRecurrenceKeepsThePickedMonthsAndDays() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Anniversary");
        EditRecurrence recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.yearly));
        String month = new java.text.SimpleDateFormat("MMMM").format(AppUtils.parseDateKey(recurrence.ee.fromTime).getTime());
        assertEquals(month, ((TextView) recurrence.findViewById(R.id.tv_yearly_on)).getText().toString());
        tap(recurrence.findViewById(R.id.tv_yearly_on));
        chooseItem("March");
        ((EditText) recurrence.findViewById(R.id.et_yearly_day)).setText("15");
        String chosen = showing(recurrence);
        saveRecurrence(pad, recurrence);
        recurrence = openRecurrence(pad);
        // the range then starts on the first 15 March, from which the "on the" row takes its defaults
        chosen = chosen.substring(0, chosen.indexOf("rb_yearly_on_the"));
        assertTrue(showing(recurrence), showing(recurrence).startsWith(chosen) && showing(recurrence).matches(".*tv_startdate=\\d{4}0315.*"));

        tap(recurrence.findViewById(R.id.tv_yearly_the));
        chooseItem(app.getString(R.string.day_second));
        tap(recurrence.findViewById(R.id.tv_yearly_day));
        chooseItem(app.getString(R.string.tuesday));
        tap(recurrence.findViewById(R.id.tv_yearly_month));
        chooseItem("June");
        chosen = "rb_yearly_on_the=true tv_yearly_the=" + app.getString(R.string.day_second) + " tv_yearly_day="
                + app.getString(R.string.tuesday) + " tv_yearly_month=June ";
        assertTrue(showing(recurrence), showing(recurrence).contains(chosen));
        String until = new java.text.SimpleDateFormat(AppUtils.longDateFormat)
                .format(AppUtils.parseDateKey((String) recurrence.findViewById(R.id.tv_end_by).getTag()).getTime());
        saveRecurrence(pad, recurrence);
        // The event's recurrence line names the week, the day and the month, and its end as the editor's dates read.
        String line = ((TextView) pad.findViewById(R.id.tv_recurr)).getText().toString();
        assertTrue(line, line.startsWith(app.getString(R.string.every) + " year on the " + app.getString(R.string.day_second) + " "
                + app.getString(R.string.tuesday) + " of June until " + until));
        recurrence = openRecurrence(pad);
        assertTrue(showing(recurrence), showing(recurrence).contains(chosen));
        saveAndReturn(calendar, pad);
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        long row = db.firstId("events", "title=?", "Anniversary");
        db.close();
        assertEquals("6 2 4 6", stored("events", row, "RecurrenceType") + " " + stored("events", row, "Instance") + " "
                + stored("events", row, "DayOfWeekMask") + " " + stored("events", row, "MonthOfYear"));
    }

    /** The Diary tile opens the diary; an entry written there is listed, and the diary's calendar shows it but not the calendar's own events; opened there, Start and End read its day. */
    @Test
    public void diaryEntryWrittenFromTheDiaryTileIsListed() {
        VCMain main = openMain();
        tapTile(main, R.string.event_name);
        VCCalendar events = start(VCCalendar.class, startedForResult(main, VCCalendar.class).intent);
        VCEventpad pad = startEventpad(events);
        title(pad, "Dentist");
        saveAndReturn(events, pad);
        tapTile(main, R.string.diary_name);
        VCDiarypad diary = start(VCDiarypad.class, startedForResult(main, VCDiarypad.class).intent);
        waitFor(() -> diary.listView != null && diary.listView.getVisibility() == View.VISIBLE);
        tap(diary.findViewById(R.id.note_ll_add));
        Intent request = shadowOf(diary).getNextStartedActivityForResult().intent;
        VCDiaryDetail entry = Robolectric.buildActivity(VCDiaryDetail.class, request).setup().get();
        title(entry, "Walked to the lake");
        writeNote(entry, "Saw two herons");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        entry.updateStartDate(yesterday);
        entry.handleMenuItem(4);
        waitFor(entry::isFinishing);
        shadowOf(diary).receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        waitFor(() -> listed(diary.listView).contains("Walked to the lake"));
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        EventData written = db.getEvent(db.firstId("events", "title=?", "Walked to the lake"), false);
        assertEquals("Saw two herons", written.body);
        assertEquals("False", written.reminderSet); // the diary's editor offers no reminder
        db.close();

        tap(diary.findViewById(R.id.note_ll_calendar));
        VCCalendar calendar = start(VCCalendar.class, startedForResult(diary, VCCalendar.class).intent);
        tab(calendar, 3);
        assertEquals("[Walked to the lake]", shown(calendar).toString());
        // Opened there, its read view and its editor read its day, Start and End alike.
        pad = openFromCalendar(calendar, "Walked to the lake");
        String day = new java.text.SimpleDateFormat(AppUtils.longDateFormat).format(yesterday.getTime());
        assertTrue(text(pad.readOnlyLayout), text(pad.readOnlyLayout).contains(day));
        tap(pad.editButton);
        idle();
        assertEquals(day + " / " + day, ((TextView) pad.findViewById(R.id.event_tv_start_date)).getText() + " / " + ((TextView) pad.findViewById(R.id.event_tv_end_date)).getText());
    }

    /** The pairing tile opens the phone-to-phone pairing screen. */
    @Test
    public void pairingTileOpensDirectConnect() {
        VCMain main = openMain();
        tapTile(main, R.string.lb_direct_connect);
        VCDirectConnect pairing = start(VCDirectConnect.class, startedForResult(main, VCDirectConnect.class).intent);
        assertFalse(pairing.isFinishing());
    }

    /** A weekly event, then a task due this month typed in from the calendar's New task: month, week, day and list views show the task and every occurrence. */
    @Test
    public void monthWithATaskDueShowsTheTaskAndEveryOccurrence() {
        VCCalendar calendar = openCalendar();
        createWeekly(calendar, "Yoga");
        chooseMenu(calendar.header, R.string.menu_create_task);
        Intent request = startedForResult(calendar, VCTaskdetail.class).intent;
        VCTaskdetail task = start(VCTaskdetail.class, request);
        ((TextView) task.findViewById(R.id.tasktitle)).setText("Water plants");
        tap(headerButton(task.headerBar, R.drawable.ic_save32));
        waitFor(task::isFinishing);
        shadowOf(calendar).receiveResult(request, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        settle(calendar);

        String today = AppUtils.formatDateKey(Calendar.getInstance());
        for (int mode : new int[] {0, 1, 2, 3}) {
            tab(calendar, mode);
            ArrayList<String> yoga = new ArrayList<>();
            for (EventWrapper w : new ArrayList<>(calendar.calBuffer)) if ("Yoga".equals(w.getSubject())) yoga.add(w.getGroupKey());
            assertTrue("view " + mode + ": " + shown(calendar), shown(calendar).contains("Water plants") && yoga.contains(today));
            // the month grid's weeks from today on each hold one
            for (Calendar day = Calendar.getInstance(); mode == 0 && day.get(Calendar.MONTH) == calendar.currentDate.get(Calendar.MONTH); day.add(Calendar.DATE, 7))
                assertTrue(yoga.toString(), yoga.contains(AppUtils.formatDateKey(day)));
        }
        // In the list, scrolled on, a date's own row (no item shown) opens no item, tapped or long-pressed.
        ListView rows = calendar.diaryListView;
        while (shadowOf(calendar).getNextStartedActivityForResult() != null) ; // what the start asked for
        rows.scrollListBy(rows.getHeight() / 2);
        idle();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (!calendar.diaryAdapter.isDetailVisible(rows.getChildAt(i))) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                assertNull(shadowOf(calendar).getNextStartedActivityForResult());
                assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
            }
        assertEquals(1, calendar.calBuffer.get(indexOf(calendar, "Water plants")).getItem().getItemType()); // a task, as the views read it
        // Long-pressed in the month's day list, Delete, Yes: the task leaves the calendar's views.
        Calendar now = Calendar.getInstance();
        goToDate(calendar, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        for (int press = 0; !calendar.eventListVisible && press < 3; press++) chooseMenu(calendar.header, R.string.change_mode);
        settle(calendar);
        ListView day = calendar.monthEventList;
        // Its box in the day list tapped, Yes: the task is done and its box shows ticked.
        tap(checkBox(day, "Water plants"));
        confirmDialog();
        waitFor(() -> new ArrayList<>(calendar.calBuffer).stream().anyMatch(w -> "Water plants".equals(w.getSubject()) && w.getItem().isComplete()));
        settle(calendar);
        assertEquals(R.drawable.btn_check_on, shadowOf(checkBox(day, "Water plants").getDrawable()).getCreatedFromResId());
        for (int i = 0; i < day.getAdapter().getCount(); i++)
            if (Screens.text(day.getAdapter().getView(i, null, day)).contains("Water plants")) {
                day.getOnItemLongClickListener().onItemLongClick(day, day.getAdapter().getView(i, null, day), i, 0);
                break;
            }
        chooseItem(calendar.getString(R.string.menu_delete));
        confirmDialog();
        waitFor(() -> !shown(calendar).contains("Water plants"));
    }

    /** The nth weekday picked in the recurrence editor: yearly on the third Tuesday of March, monthly on the second Thursday. */
    @Test
    public void nthWeekdayPatternsLandOnTheirDays() {
        VCCalendar calendar = openCalendar();
        yearlyInMarch(calendar, "Budget", R.string.day_third, R.string.tuesday);

        VCEventpad pad = startEventpad(calendar);
        title(pad, "Book club");
        EditRecurrence recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.monthly));
        tap(recurrence.findViewById(R.id.tv_monthly_every));
        chooseItem(app.getString(R.string.day_second));
        tap(recurrence.findViewById(R.id.tv_monthly_day));
        chooseItem(app.getString(R.string.thursday));
        saveRecurrence(pad, recurrence);
        saveAndReturn(calendar, pad);

        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        Calendar yearAgo = (Calendar) today.clone();
        yearAgo.add(Calendar.YEAR, -1);
        ArrayList<String> yearly = dates(occurrences("Budget", yearAgo, 1200)), monthly = dates(occurrences("Book club", today, 100));
        assertTrue(yearly.toString(), yearly.size() >= 2);
        assertTrue(monthly.toString(), monthly.size() >= 3);
        for (String day : yearly) {
            Calendar c = AppUtils.parseDateKey(day);
            // none before the day the pattern was made
            assertTrue(day, day.compareTo(AppUtils.formatDateKey(today)) >= 0 && c.get(Calendar.MONTH) == Calendar.MARCH && c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && (c.get(Calendar.DATE) + 6) / 7 == 3);
        }
        for (String day : monthly) {
            Calendar c = AppUtils.parseDateKey(day);
            assertTrue(day, c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && (c.get(Calendar.DATE) + 6) / 7 == 2);
        }
    }

    /** The day list under the month grid names the weekly event's occurrence on the selected day, after a use of the calendar's search too; tapped a week on, its row opens that occurrence, whose Delete offers it. */
    @Test
    public void dayListUnderTheMonthNamesTheOccurrence() {
        VCCalendar calendar = openCalendar();
        createWeekly(calendar, "Yoga");
        tab(calendar, 0);
        assertTrue(listed(calendar.monthEventList), listed(calendar.monthEventList).contains("Yoga"));

        // Typed in the calendar's search, which runs 3 s later, when the month shows again.
        tap(headerButton(calendar.header, R.drawable.ic_menu_search_holo_dark));
        calendar.searchText.setText("Yoga");
        tab(calendar, 0);
        waitFor(() -> !calendar.searchResults.isEmpty());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 7);
        goToDate(calendar, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
        ListView list = calendar.monthEventList;
        assertTrue(listed(list), listed(list).contains("Yoga"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        editorRequest = startedForResult(calendar, VCEventpad.class).intent;
        VCEventpad pad = start(VCEventpad.class, editorRequest);
        String day = new java.text.SimpleDateFormat(AppUtils.longDateFormat).format(next.getTime());
        assertTrue(text(pad.readOnlyLayout), text(pad.readOnlyLayout).contains(day));
        chooseMenu(pad.headerBar, R.string.menu_delete);
        assertEquals(app.getString(R.string.del_recurring_occur), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()[0]);
    }

    /** The week and day views' Time button switches the view between its time and grid layouts, stays on it, and stores the choice for the next start. */
    @Test
    public void timeButtonSwitchesTheWeekAndDayLayouts() {
        VCCalendar calendar = openCalendar();
        try {
            for (int mode : new int[] {1, 2}) {
                tab(calendar, mode);
                boolean time = calendar.isTimeMode();
                ((LinearLayout) calendar.findViewById(R.id.tab_bar)).getChildAt(mode).performLongClick(); // shows the bar with the button
                tap(calendar.timeGridButton);
                settle(calendar);
                assertEquals(mode, calendar.calendarMode);
                assertEquals(!time, calendar.weekAdapter.showAllDay);
                assertEquals(time ? R.drawable.calgrid : R.drawable.caltime, shadowOf(calendar.timeGridIcon.getDrawable()).getCreatedFromResId());
                assertEquals(time, PreferenceManager.getDefaultSharedPreferences(app).getBoolean(mode == 1 ? "GridMode" : "GridModeDay", false));
            }
        } finally {
            AppSettings.setGridModeNotes(app, false);
            AppSettings.setGridModeDay(app, false);
        }
    }

    /** Go to date from the month view's title: the picked month shows. */
    @Test
    public void goToDateFromTheMonthViewShowsThePickedMonth() {
        VCCalendar calendar = openCalendar();
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.MONTH, 5);
        goToDate(calendar, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), 15);
        String month = new java.text.SimpleDateFormat("yyyyMM").format(picked.getTime());
        assertEquals(month, new java.text.SimpleDateFormat("yyyyMM").format(calendar.currentDate.getTime()));
        assertTrue(text(calendar.header.getTitleLayout()), text(calendar.header.getTitleLayout())
                .contains(new java.text.SimpleDateFormat(AppUtils.monthYearFormat).format(picked.getTime())));
    }

    /** The month grid starts its weeks on the day that the event editor's date picker does, before and after the menu's week-start switch; the picker's month title reads. */
    @Test
    public void monthGridAndDatePickerStartTheWeekOnTheSameDay() throws Exception {
        VCCalendar calendar = openCalendar();
        tab(calendar, 0);
        for (int press = 0; calendar.eventListVisible && press < 3; press++)
            chooseMenu(calendar.header, R.string.change_mode);
        ArrayList<String> firstDays = new ArrayList<>();
        for (int round = 0; round < 2; round++) {
            settle(calendar);
            String grid = firstPainted(calendar.weekGallery);
            VCEventpad pad = startEventpad(calendar);
            tap(pad.findViewById(R.id.event_tv_start_date));
            CalendarDialog picker = start(CalendarDialog.class, startedForResult(pad, CalendarDialog.class).intent);
            assertEquals(grid, firstPainted(picker.getWindow().getDecorView()));
            assertTrue("contrast", contrast(picker.titleView) >= 4.5f);
            firstDays.add(grid);
            pad.finish();
            // The menu names the day it switches to.
            chooseMenu(calendar.header, app.getString(R.string.sun).equals(grid) ? R.string.menu_mon1 : R.string.menu_sun1);
        }
        assertFalse(firstDays.toString(), firstDays.get(0).equals(firstDays.get(1)));
    }

    /** A yearly "last Friday of March" made for an event on 5 November starts on the next March's last Friday, not before the event. */
    @Test
    public void lastWeekdayPatternStartsAfterTheEvent() {
        VCCalendar calendar = openCalendar();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        goToDate(calendar, year, Calendar.NOVEMBER, 5);
        yearlyInMarch(calendar, "Audit", R.string.day_last, R.string.friday);

        Calendar from = Calendar.getInstance();
        from.set(year, Calendar.JANUARY, 1);
        AppUtils.clearTimeOfDay(from);
        ArrayList<String> days = dates(occurrences("Audit", from, 1200));
        assertTrue(days.toString(), days.size() >= 2 && days.get(0).compareTo(year + "1105") > 0);
        for (String day : days) {
            Calendar c = AppUtils.parseDateKey(day);
            c.add(Calendar.DATE, 7);
            assertTrue(day, day.substring(4, 6).equals("03") && c.get(Calendar.MONTH) == Calendar.APRIL && c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY);
        }
    }

    /** A new event repeating yearly on the nth weekday of March, picked in the recurrence editor, saved. */
    private void yearlyInMarch(VCCalendar calendar, String text, int nth, int weekday) {
        VCEventpad pad = startEventpad(calendar);
        title(pad, text);
        EditRecurrence recurrence = openRecurrence(pad);
        tap(recurrence.findViewById(R.id.tv_pattern));
        chooseItem(app.getString(R.string.yearly));
        tap(recurrence.findViewById(R.id.tv_yearly_the));
        chooseItem(app.getString(nth));
        tap(recurrence.findViewById(R.id.tv_yearly_day));
        chooseItem(app.getString(weekday));
        tap(recurrence.findViewById(R.id.tv_yearly_month));
        chooseItem("March");
        saveRecurrence(pad, recurrence);
        saveAndReturn(calendar, pad);
    }

    /** Go to date from the month view's title, picking that day. */
    private void goToDate(VCCalendar calendar, int year, int month, int day) {
        tab(calendar, 0);
        tap(calendar.header.getTitleLayout());
        idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(calendar);
    }

    /** Starts the program as the launcher does, with the calendar as its start screen. */
    private VCCalendar openCalendar() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DEFAULT_START", 0).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartApp.class.getName());
        Robolectric.buildActivity(StartApp.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VCCalendar.class.getName(), next.getComponent().getClassName());
        VCCalendar calendar = Robolectric.buildActivity(VCCalendar.class, next).setup().get();
        settle(calendar);
        return calendar;
    }

    /** Taps the calendar's tab at that place: month, week, day, list, new event. */
    private static void tab(VCCalendar calendar, int place) {
        LinearLayout tabs = calendar.findViewById(R.id.tab_bar);
        assertTrue("tabs: " + tabs.getChildCount(), tabs.getChildCount() > place);
        tabs.getChildAt(place).performClick();
        settle(calendar);
    }

    /** The day view on the screen. */
    private static DayWeekView dayView(VCCalendar calendar) {
        for (int i = 0; i < calendar.weekGallery.getChildCount(); i++) {
            DayWeekView view = calendar.weekGallery.getChildAt(i).findViewWithTag("cd");
            if (view != null && view.getHeight() > 0) return view;
        }
        throw new AssertionError("no day view shown");
    }

    /** The texts the calendar's shown day, week or month view has painted (Robolectric's default canvas keeps them). */
    private static String drawn(VCCalendar calendar) throws Exception {
        return drawn(dayView(calendar));
    }

    private static String drawn(DayWeekView view) throws Exception {
        java.lang.reflect.Field painted = DayWeekView.class.getDeclaredField("bitmapCanvas");
        painted.setAccessible(true);
        ShadowCanvas canvas = shadowOf((Canvas) painted.get(view));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.append(canvas.getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    /** The first text that the shown day, week or month view under view has painted: in a month, its first weekday. */
    private static String firstPainted(View view) throws Exception {
        if (view instanceof DayWeekView && view.getHeight() > 0) return drawn((DayWeekView) view).split("\\|")[0];
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = firstPainted(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of a list's rows as its adapter makes them. */
    private static String listed(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.append(text(list.getAdapter().getView(i, null, list)));
        return texts.toString();
    }

    /** The check box of the shown day list row that names title. */
    private static android.widget.ImageView checkBox(ListView day, String title) {
        for (int i = 0; i < day.getChildCount(); i++)
            if (text(day.getChildAt(i)).contains(title)) return (android.widget.ImageView) ((ViewGroup) day.getChildAt(i)).getChildAt(0);
        throw new AssertionError("no row " + title + " in " + listed(day));
    }

    /** Picks a week ahead in the editor's reminder picker. */
    private static void weekAhead(VCEventpad pad) {
        tap(pad.findViewById(R.id.event_tv_remindertime));
        idle();
        String week = "1 " + pad.getString(R.string.opt_week);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int item = java.util.Arrays.asList(shadowOf(picker).getItems()).indexOf(week);
        assertTrue(week + " not offered", item > 0);
        shadowOf(picker).clickOnItem(item);
        idle();
    }

    /** Runs the reminder service that a save starts, as the system would; the reminder alarm it arms. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("no reminder service started", service);
        } while (!AddNotification2BufferService.class.getName().equals(service.getComponent().getClassName()));
        AddNotification2BufferService reminders = Robolectric.buildService(AddNotification2BufferService.class, service).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(reminders).isStoppedBySelf());
        return armedReminder();
    }

    /** The alarm AlarmReceiver.scheduleAlarm arms for the next reminder (request code 0; the start's own alarm to it has another). */
    private ShadowAlarmManager.ScheduledAlarm armedReminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == 0
                    && AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        throw new AssertionError("no reminder alarm");
    }

    /** The starts of the title's occurrences still to come, as the calendar's day loader gives them. */
    private ArrayList<String> upcoming(String title) {
        String now = AppUtils.formatDateTimeNoSeconds(Calendar.getInstance());
        ArrayList<String> starts = new ArrayList<>();
        for (String start : dates(occurrences(title, Calendar.getInstance(), 800))) if (start.compareTo(now) > 0) starts.add(start);
        return starts;
    }

    /** When the reminder of the title's occurrence still to come (0 the next, 1 the one after) is due, minutes before it. */
    private long reminderOf(String title, int which, int minutes) {
        Calendar due = AppUtils.parseDateKey(upcoming(title).get(which));
        due.add(Calendar.MINUTE, -minutes);
        return due.getTimeInMillis();
    }

    private VCEventpad startEventpad(VCCalendar calendar) {
        calendar.createEvent();
        editorRequest = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(VCEventpad.class.getName(), editorRequest.getComponent().getClassName());
        VCEventpad pad = Robolectric.buildActivity(VCEventpad.class, editorRequest).setup().get();
        idle();
        return pad;
    }

    /** A new event with that title saved from the calendar; its row. */
    private long saveEvent(VCCalendar calendar, String text) {
        VCEventpad pad = startEventpad(calendar);
        title(pad, text);
        saveAndReturn(calendar, pad);
        return calendar.calBuffer.get(indexOf(calendar, text)).getItem().rowId;
    }

    /** A new event with a weekly recurrence set in EditRecurrence, saved. */
    private void createWeekly(VCCalendar calendar, String text) {
        VCEventpad pad = startEventpad(calendar);
        title(pad, text);
        tap(pad.findViewById(R.id.event_tb_recurr_frame));
        Intent recurrenceRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        EditRecurrence recurrence = Robolectric.buildActivity(EditRecurrence.class, recurrenceRequest).setup().get();
        recurrence.switchPatternType(1);
        recurrence.trySave();
        assertEquals(Activity.RESULT_OK, shadowOf(recurrence).getResultCode());
        shadowOf(pad).receiveResult(recurrenceRequest, Activity.RESULT_OK, shadowOf(recurrence).getResultIntent());
        saveAndReturn(calendar, pad);
    }

    /** Taps the event editor's recurrence row and starts the recurrence editor it asks for. */
    /** The saved event opened from the calendar and its Edit tapped, choosing in the series dialog (0 this occurrence, 1 the series). */
    private VCEventpad editFromCalendar(VCCalendar calendar, String title, int which) {
        VCEventpad pad = openFromCalendar(calendar, title);
        tap(pad.editButton);
        idle();
        chooseInDialog(which);
        return pad;
    }

    private static EditRecurrence openRecurrence(VCEventpad pad) {
        tap(pad.findViewById(R.id.event_tb_recurr_frame));
        return start(EditRecurrence.class, shadowOf(pad).getNextStartedActivityForResult().intent);
    }

    /** The recurrence editor's save button, and its pattern handed back to the event editor. */
    private static void saveRecurrence(VCEventpad pad, EditRecurrence recurrence) {
        tap(headerButton(recurrence.header, R.drawable.ic_save32));
        assertEquals(Activity.RESULT_OK, shadowOf(recurrence).getResultCode());
        shadowOf(pad).receiveResult(recurrence.getIntent(), Activity.RESULT_OK, shadowOf(recurrence).getResultIntent());
        idle();
    }

    /** What the recurrence editor shows: each shown field's id with its text or check (the range's dates by their key). */
    private static String showing(EditRecurrence recurrence) {
        return showing(recurrence.findViewById(R.id.main_ll));
    }

    private static String showing(View view) {
        if (!view.isShown()) return "";
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + "=";
        if (view instanceof CompoundButton) return id + ((CompoundButton) view).isChecked() + " ";
        boolean date = view.getId() == R.id.tv_startdate || view.getId() == R.id.tv_end_by;
        if (view instanceof TextView) return id.isEmpty() ? "" : id + (date ? view.getTag() : ((TextView) view).getText()) + " ";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(showing(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The contrast of the text's colour on the background it stands on (its own or its nearest parent's). */
    private static float contrast(TextView text) {
        View back = text;
        while (back.getBackground() == null) back = (View) back.getParent();
        float fore = android.graphics.Color.luminance(text.getCurrentTextColor());
        float page = android.graphics.Color.luminance(((android.graphics.drawable.GradientDrawable) back.getBackground().getCurrent()).getColor().getDefaultColor());
        return (Math.max(fore, page) + 0.05f) / (Math.min(fore, page) + 0.05f);
    }

    /** The view under view that shows that text. */
    private static View labelled(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the item so labelled in the list dialog shown last. */
    private static void chooseItem(String label) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        java.util.List<CharSequence> items = java.util.Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(label + " not in " + items, items.contains(label));
        shadowOf(dialog).clickOnItem(items.indexOf(label));
        idle();
    }

    /** Opens an event as the calendar's hit list does ("open" on the item). */
    private VCEventpad openFromCalendar(VCCalendar calendar, String title) {
        new VCCalendarItemActionListener(calendar, indexList(indexOf(calendar, title)), 0)
                .onClick(new AlertDialog.Builder(calendar).create(), 0);
        editorRequest = shadowOf(calendar).getNextStartedActivityForResult().intent;
        VCEventpad pad = Robolectric.buildActivity(VCEventpad.class, editorRequest).setup().get();
        idle();
        return pad;
    }

    private static void title(VCEventpad pad, String text) {
        ((EditText) pad.findViewById(R.id.eventtitle)).setText(text);
    }

    /** Types the note in EditNote, opened from the editor's Note row, and saves it there. */
    private static void writeNote(VCEventpad pad, String text) {
        tap(pad.findViewById(R.id.event_tb_body_frame));
        Intent request = startedForResult(pad, EditNote.class).intent;
        EditNote note = start(EditNote.class, request);
        ((EditText) note.findViewById(R.id.edit_note_et)).setText(text);
        tap(headerButton(note.header, R.drawable.ic_save32));
        shadowOf(pad).receiveResult(request, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
    }

    /** The editor's save action, and its result handed back to the calendar. */
    private void saveAndReturn(VCCalendar calendar, VCEventpad pad) {
        pad.handleMenuItem(4);
        waitFor(pad::isFinishing);
        shadowOf(calendar).receiveResult(editorRequest, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        settle(calendar);
    }

    /** The occurrences of one title from the calendar's own day loader, in date order. */
    private ArrayList<EventWrapper> occurrences(String title, Calendar from, int days) {
        ArrayList<EventWrapper> all = new ArrayList<>();
        CalendarEventHelper.loadDayEvents(app, all, from, days, null, true, -1L);
        ArrayList<EventWrapper> found = new ArrayList<>();
        for (EventWrapper w : all) if (title.equals(w.getItem().getSubject())) found.add(w);
        found.sort((a, b) -> a.getItem().getStartDateTime().compareTo(b.getItem().getStartDateTime()));
        return found;
    }

    private static ArrayList<String> dates(ArrayList<EventWrapper> items) {
        ArrayList<String> dates = new ArrayList<>();
        for (EventWrapper w : items) dates.add(w.getItem().getStartDateTime());
        return dates;
    }

    private static int indexOf(VCCalendar calendar, String title) {
        int index = shown(calendar).indexOf(title);
        assertTrue(title + " not in " + shown(calendar), index >= 0);
        return index;
    }

    private static ArrayList<Integer> indexList(int index) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(index);
        return ids;
    }

    private static void chooseInDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    private static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The month's day list, shown by the header's "Change mode" if hidden. */
    private static ListView dayList(VCCalendar calendar) {
        for (int press = 0; !calendar.eventListVisible && press < 3; press++) chooseMenu(calendar.header, R.string.change_mode);
        settle(calendar);
        return calendar.monthEventList;
    }

    /** Runs the main looper until the calendar's load thread is done. */
    private static void settle(VCCalendar calendar) {
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        idle();
    }

    /** A task's repeat set to regenerate, then a count typed in the every-days field and Done pressed: every day alone is chosen and saved. */
    @Test
    public void doneInTheDailyCountLeavesOnlyEveryDayChosen() {
        VCMain main = openMain();
        tapTile(main, R.string.task_name);
        VCTaskpad tasks = start(VCTaskpad.class, shadowOf(main).getNextStartedActivityForResult().intent);
        tap(tasks.findViewById(R.id.task_ll_add));
        VCTaskdetail detail = start(VCTaskdetail.class, shadowOf(tasks).getNextStartedActivityForResult().intent);
        tap(detail.recurrenceFrame);
        EditRecurrence recurrence = start(EditRecurrence.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        tap(recurrence.findViewById(R.id.rb_daily_regenerate));
        EditText days = recurrence.findViewById(R.id.et_daily_every_days);
        days.setText("2");
        days.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertFalse(((CompoundButton) recurrence.findViewById(R.id.rb_daily_regenerate)).isChecked());
        assertTrue(((CompoundButton) recurrence.findViewById(R.id.rb_daily_everyday)).isChecked());
        tap(headerButton(recurrence.header, R.drawable.ic_save32));
        assertEquals("False 2", recurrence.ee.regenerate + " " + recurrence.ee.interval);
    }
}
