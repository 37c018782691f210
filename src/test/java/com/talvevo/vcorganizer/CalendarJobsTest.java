package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The calendar jobs from StartApp on: the views, an event created in the event editor, a weekly
 * event and its occurrences, deleting one occurrence and then the series, and the diary.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent editorRequest;

    @Before
    public void emptyTheMonthBuffers() {
        CalendarCache.clearAll();
    }

    @Test
    public void switchesBetweenTheViews() {
        VCCalendar calendar = openCalendar();
        for (int mode : new int[] {1, 2, 3, 0}) {
            calendar.switchToMode(mode);
            settle(calendar);
            assertEquals(mode, calendar.calendarMode);
        }
    }

    @Test
    public void eventCreatedInTheEditorShowsInTheCalendar() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        saveAndReturn(calendar, pad);
        assertTrue(shown(calendar).toString(), shown(calendar).contains("Dentist"));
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

        // Then the whole series.
        settle(calendar);
        calendar.refresh();
        settle(calendar);
        calendar.copyPasteEventsWithHits(3, indexList(indexOf(calendar, "Team meeting")));
        chooseInDialog(1);
        confirmDialog();
        waitFor(() -> occurrences("Team meeting", today, 21).isEmpty());
    }

    @Test
    public void existingEventIsChangedInTheEditor() {
        VCCalendar calendar = openCalendar();
        VCEventpad pad = startEventpad(calendar);
        title(pad, "Dentist");
        saveAndReturn(calendar, pad);
        long row = calendar.calBuffer.get(indexOf(calendar, "Dentist")).getItem().rowId;

        pad = openFromCalendar(calendar, "Dentist");
        assertEquals("Dentist", ((EditText) pad.findViewById(R.id.eventtitle)).getText().toString());
        pad.editButton.performClick();
        idle();
        title(pad, "Dentist at noon");
        pad.setStartTime(12, 0);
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

        VCEventpad pad = openFromCalendar(calendar, "Yoga");
        pad.editButton.performClick();
        idle();
        chooseInDialog(0);
        pad.setStartTime(hour, 0);
        saveAndReturn(calendar, pad);

        ArrayList<String> starts = dates(occurrences("Yoga", today, 21));
        assertEquals(starts.toString(), 4, starts.size());
        assertTrue(starts.toString(), starts.contains(day + moved));
        assertEquals(starts.toString(), 1, starts.stream().filter(d -> d.endsWith(moved)).count());
    }

    @Test
    public void diaryEntryIsWrittenAndReadBack() {
        VCDiarypad diary = Robolectric.buildActivity(VCDiarypad.class).setup().get();
        idle();
        diary.onInsertSelected();
        Intent request = shadowOf(diary).getNextStartedActivityForResult().intent;
        VCDiaryDetail entry = Robolectric.buildActivity(VCDiaryDetail.class, request).setup().get();
        title(entry, "Walked to the lake");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        entry.updateStartDate(yesterday);
        entry.handleMenuItem(4);
        waitFor(entry::isFinishing);
        shadowOf(diary).receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        idle();

        ContactDatabase db = new ContactDatabase(app);
        db.open();
        DiaryViews.executeDisplayQuery(db, 0, "", "");
        ArrayList<String> titles = new ArrayList<>();
        while (!db.isAfterLast()) {
            titles.add(db.getString("title"));
            db.moveToNext();
        }
        db.close();
        assertTrue(titles.toString(), titles.contains("Walked to the lake"));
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

    private VCEventpad startEventpad(VCCalendar calendar) {
        calendar.createEvent();
        editorRequest = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(VCEventpad.class.getName(), editorRequest.getComponent().getClassName());
        VCEventpad pad = Robolectric.buildActivity(VCEventpad.class, editorRequest).setup().get();
        idle();
        return pad;
    }

    /** A new event with a weekly recurrence set in EditRecurrence, saved. */
    private void createWeekly(VCCalendar calendar, String text) {
        VCEventpad pad = startEventpad(calendar);
        title(pad, text);
        pad.editRecurrence();
        Intent recurrenceRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        EditRecurrence recurrence = Robolectric.buildActivity(EditRecurrence.class, recurrenceRequest).setup().get();
        recurrence.switchPatternType(1);
        recurrence.trySave();
        assertEquals(Activity.RESULT_OK, shadowOf(recurrence).getResultCode());
        shadowOf(pad).receiveResult(recurrenceRequest, Activity.RESULT_OK, shadowOf(recurrence).getResultIntent());
        saveAndReturn(calendar, pad);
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

    /** The editor's save action, and its result handed back to the calendar. */
    private void saveAndReturn(VCCalendar calendar, VCEventpad pad) {
        pad.handleMenuItem(4);
        waitFor(pad::isFinishing);
        shadowOf(calendar).receiveResult(editorRequest, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        settle(calendar);
    }

    private static ArrayList<String> shown(VCCalendar calendar) {
        ArrayList<String> titles = new ArrayList<>();
        for (EventWrapper w : new ArrayList<>(calendar.calBuffer)) titles.add(w.getItem().getSubject());
        return titles;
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

    /** Runs the main looper until the calendar's load thread is done. */
    private static void settle(VCCalendar calendar) {
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        idle();
    }
}
