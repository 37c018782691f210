/*
 * Runs the phone's web portal end to end under Robolectric. Before each test, WebActivity's start
 * button launches HTTPService on a free loopback port. Each test then drives the server with
 * HttpURLConnection the way a browser would, and checks the result in the HTML it gets back, in
 * TaskDatabase, or in the calendar loader. The fields port, cookie and service are shared between
 * setup, the request helpers and teardown. The get, fetch and submit helpers replay a login
 * session, because fetch keeps the last cookie it was given and sends it on every later request.
 * After each test, teardown stops the service and clears the static password, the shared database
 * and the calendar cache, so every test starts from an empty state.
 */
package com.talvevo.web2phone.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.talvevo.vcorganizer.AddNotification2BufferService;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CalendarCache;
import com.talvevo.vcorganizer.CalendarEventHelper;
import com.talvevo.vcorganizer.ContactData;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.EventWrapper;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** The phone's data in a browser: WebActivity starts HTTPService, an HTTP client on loopback uses it. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessTest {
    /**
     * Picked in startServer and written to the port preference before the activity is built, so
     * that the server and every request URL agree on it.
     */
    private int port;
    /**
     * Holds only the "name=value" part of the last Set-Cookie header, or null until the server
     * sends one. The password test overwrites it to present a session the server never opened.
     */
    private String cookie;
    /**
     * Kept so that stopServer can destroy the same service instance that startServer created.
     */
    private ServiceController<HTTPService> service;

    /**
     * Order matters here: the port goes into preferences first, then the button starts the
     * service, then the loop waits until the socket accepts connections. Tests may only send
     * requests after this method returns.
     */
    @Before
    public void startServer() throws Exception {
        // Binding to port 0 makes the operating system pick an unused port. Try-with-resources
        // closes the socket again, so HTTPService can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // commit() writes the preference synchronously, so the activity and service built just
        // below already read this port.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServerPort", Integer.toString(port)).commit();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Under Robolectric, startService is only recorded, not run. The intent the click produced
        // is therefore read back, checked, and used to build the service by hand.
        activity.findViewById(R.id.btnStartStop).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(HTTPService.class.getName(), started.getComponent().getClassName());
        // create() followed by startCommand with flags 0 and start id 1 mirrors the lifecycle the
        // framework would drive for a started service.
        service = Robolectric.buildService(HTTPService.class, started).create().startCommand(0, 1);
        // Polls up to 50 times at 100 ms, about five seconds in all, until a plain socket
        // connects. If it never does, the method simply returns and the first request of the test
        // fails.
        for (int i = 0; i < 50; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Undoes the static state one test leaves behind: the password held in WebUtils, the shared
     * database handle and the cached calendar months.
     */
    @After
    public void stopServer() {
        service.destroy();
        WebUtils.password = null;
        TaskDatabase.closeShared();
        CalendarCache.clearAll();
    }

    /**
     * Decodes the response as UTF-8 text. Binary responses such as photos use fetch directly.
     */
    private String get(String path) throws Exception {
        return new String(fetch(path, null), StandardCharsets.UTF_8);
    }

    /** GETs, or POSTs a form body, with the session cookie when there is one; keeps a cookie it is given. */
    private byte[] fetch(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // The server answers one request per connection, as a browser finds when it doesn't reuse one.
        c.setRequestProperty("Connection", "close");
        // Sends the stored session so pages behind a password see the login made earlier in the
        // same test.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // setDoOutput turns the request into a POST, and the form body is written as already
        // URL-encoded text.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status from 400 up, so any server error fails the
        // calling test instead of returning a page.
        try (InputStream in = c.getInputStream()) {
            String set = c.getHeaderField("Set-Cookie");
            // Cuts the header at the first ';', so "id=abc; Path=/" is stored as "id=abc".
            if (set != null) cookie = set.substring(0, set.indexOf(';'));
            return in.readAllBytes();
        } finally {
            c.disconnect();
        }
    }

    /** Submits a page's form as a browser does: its fields' current values, with the given changes. */
    private String submit(String page, String... changes) throws Exception {
        // A LinkedHashMap keeps fields in page order. A later field with the same name replaces
        // the value but keeps the earlier position.
        Map<String, String> fields = new LinkedHashMap<>();
        // The three alternatives capture an input's attributes (group 1), a textarea's attributes
        // and text (groups 2 and 3), or a select's attributes and inner options (groups 4 and 5).
        // DOTALL lets textarea and select bodies span lines.
        Matcher m = Pattern.compile("<input([^>]*)>|<textarea([^>]*)>(.*?)</textarea>|<select([^>]*)>(.*?)</select>",
                Pattern.DOTALL).matcher(page);
        while (m.find()) {
            // Whichever alternative matched supplies the attribute text that the name and type
            // checks read.
            String tag = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4);
            String name = attr(tag, "name");
            // Fields without a name, and checkboxes or radios without "checked", are left out, as
            // a browser leaves them out. The dot after "type=" matches either quote character.
            if (name == null || (tag.matches("(?s).*type=.(checkbox|radio).*") && !tag.contains("checked"))) continue;
            // An input uses its value attribute, and textarea text has its HTML entities decoded.
            // For a select, everything before the first option marked selected is dropped, so attr
            // reads that option's value. For example, "<option value='1'>a</option><option
            // value='2' selected>" yields "2", and with nothing selected the first option's value
            // is used.
            String value = m.group(1) != null ? attr(tag, "value") : m.group(3) != null ? Html.fromHtml(m.group(3)).toString()
                    : attr(m.group(5).replaceFirst("(?s)^.*?(<option[^>]*selected)", "$1"), "value");
            // A missing value is sent as an empty string, not left out.
            fields.put(name, value == null ? "" : value);
        }
        // Changes come as name, value pairs. A name not found on the page is appended after the
        // parsed fields.
        for (int i = 0; i < changes.length; i += 2) fields.put(changes[i], changes[i + 1]);
        // Values are URL-encoded but names are not, which suits the plain field names these forms
        // use.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet())
            body.append(body.length() == 0 ? "" : "&").append(f.getKey()).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
        // The target is the action of the first form on the page, so the page must contain one.
        // Stripping a leading slash and adding one makes "listcontacts" and "/listcontacts" both
        // become "/listcontacts".
        String action = attr(page.substring(page.indexOf("<form")), "action");
        return new String(fetch("/" + action.replaceFirst("^/", ""), body.toString()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first value of the named attribute, or null if it is absent. The backreference
     * makes a quoted value end at the same quote it started with, and an unquoted value runs up to
     * whitespace, '>' or a quote. For example, "name='x' value=5 " yields "5" for value.
     */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(?:(['\"])(.*?)\\1|([^\\s>'\"]+))", Pattern.DOTALL).matcher(tag);
        return m.find() ? (m.group(1) != null ? m.group(2) : m.group(3)) : null;
    }

    /**
     * Builds a second WebActivity and checks the links in its log view. Each link must end in this
     * port's /portal and get status 200 from the server started in setup.
     */
    @Test
    public void theAddressOnTheScreenOpensThePortal() throws Exception {
        TextView shown = Robolectric.buildActivity(WebActivity.class).setup().get().findViewById(R.id.txtLog);
        URLSpan[] links = shown.getUrls();
        assertTrue(shown.getText().toString(), links.length > 0);
        for (URLSpan link : links) {
            assertTrue(link.getURL(), link.getURL().endsWith(":" + port + "/portal"));
            HttpURLConnection c = (HttpURLConnection) new URL(link.getURL()).openConnection();
            c.setRequestProperty("Connection", "close");
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    @Test
    public void notesAreListedAndTasksCreatedFromTheBrowser() throws Exception {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        // Notes are inserted directly between open() and close(), so the listing reads rows the
        // server did not create itself.
        db.open();
        db.insertNote("Shopping list", "Shopping list\nmilk", "", -1, "", "", 0, "", null);
        db.close();

        assertTrue(get("/listnotes").contains("Shopping list"));

        // As the edit form submits it: the status select always sends a value.
        get("/edittask?action=create&subject=Call%20the%20plumber&status=olTaskNotStarted&importance=olImportanceNormal");
        // The task made by the GET above must appear in the task list.
        assertTrue(get("/listtasks").contains("Call the plumber"));
    }

    /** The contact list shows twenty a page: of 21 contacts, Page 2 holds only the one the first page left out. */
    @Test
    public void contactsAreListedTwentyToAPage() throws Exception {
        // All 21 contacts share the same name, so the check relies on row ids rather than text.
        for (int i = 0; i < 21; i++) addContact(null);
        String first = get("/listcontacts");
        ArrayList<String> shown = new ArrayList<>();
        // Collects the edit-link row ids from the first page and from the page the form returns
        // with page set to 1. Exactly 21 ids, all distinct, means no contact is missing and none
        // shows on both pages.
        for (Matcher m = Pattern.compile("editcontact\\?rowid=(\\d+)").matcher(first + submit(first, "page", "1")); m.find(); ) shown.add(m.group(1));
        assertEquals(shown.toString(), 21, shown.size());
        assertEquals(shown.toString(), 21, shown.stream().distinct().count());
    }

    /**
     * Setting the password preference and clearing WebUtils.password makes the server require a
     * login for the requests that follow.
     */
    @Test
    public void aPasswordKeepsTheBrowserAtTheLoginPageUntilItLogsIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefPasswordPort", "secret").commit();
        WebUtils.password = null;
        addContact(null);
        addEvent();
        // Before any login, the page points at the login page and shows no contact data.
        String page = get("/listcontacts");
        assertTrue(page.contains("/login/login.html"));
        assertFalse(page.contains("Lovelace"));

        // Shared login form body, with return_url encoding "/listcontacts".
        String login = "return_url=%2Flistcontacts&password=";
        assertTrue(new String(fetch("/login/auth", login + "guess"), StandardCharsets.UTF_8)
                .contains(RuntimeEnvironment.getApplication().getString(R.string.incorrect_pwd)));
        // The correct password answers with a reference to the return URL. fetch keeps the
        // Set-Cookie from this answer, so the two pages after it are served.
        assertTrue(new String(fetch("/login/auth", login + "secret"), StandardCharsets.UTF_8).contains("/listcontacts"));
        assertTrue(get("/listcontacts").contains("Lovelace"));
        assertTrue(get("/calendar").contains("Team meeting"));

        // A password with a plus sign is taken as typed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefPasswordPort", "one+two").commit();
        WebUtils.password = null;
        // "%2B" sends a literal plus sign. A bare "+" in a form body would decode to a space, and
        // "one two" would not match.
        assertFalse(new String(fetch("/login/auth", login + "one%2Btwo"), StandardCharsets.UTF_8)
                .contains(RuntimeEnvironment.getApplication().getString(R.string.incorrect_pwd)));

        // A session the server didn't open, or no longer knows, is sent back to log in.
        cookie = "id=ended";
        page = get("/calendar");
        // The page is checked for "mcode=101" only. The test expects this code for an unknown
        // session.
        assertTrue(page, page.contains("mcode=101"));
        assertFalse(page.contains("Team meeting"));
    }

    /**
     * Contacts and notes are seeded in the database, while the event is made through the browser
     * form. At the end, every change is read back from the database.
     */
    @Test
    public void contactNoteAndEventAreEditedThroughTheirForms() throws Exception {
        long contact = addContact(null);
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        long note = db.insertNote("Shopping list", "Shopping list\nmilk", "", -1, "", "", 0, "", null);
        db.close();

        String form = get("/editcontact?rowid=" + contact);
        assertTrue(form.contains("Lovelace"));
        // Each edit is sent together with its companion flag set to "True", here m_LastName. The
        // same pairing is used for categories_modified and recur_modified below.
        submit(form, "LastName", "Byron", "m_LastName", "True");

        // The category picker hands its choice back to the note form, which saves it with the text.
        form = get("/editnote?rowid=" + note);
        // The picker's answer is a script that writes the choice back into the opener's categories
        // field.
        String picked = submit(get("/itemcate?categories="), "categories", "Errands");
        assertTrue(picked, picked.contains("updateValue('categories','Errands')"));
        submit(form, "body", "Shopping list\nmilk\nbread", "categories", "Errands", "categories_modified", "True");

        // An event made in the browser's event form is opened from the calendar and renamed.
        submit(get("/editevent"), "subject", "Team meeting");
        // Takes the first event link on the calendar. "[^']*" keeps the rest of the link's query
        // up to its closing quote.
        Matcher open = Pattern.compile("editevent\\?rowid=(\\d+)[^']*").matcher(get("/calendar"));
        assertTrue(open.find());
        long event = Long.parseLong(open.group(1));
        db.open();
        // The start is read before the rename, so the check at the end can show that saving only
        // the subject left the start untouched.
        String start = db.getEvent(event, false).start;
        db.close();
        submit(get("/" + open.group()), "subject", "Board meeting");

        db.open();
        assertEquals("Byron", db.getContact(contact, false).lastName);
        assertEquals("Shopping list\nmilk\nbread", db.getNote(note, false).body);
        assertEquals("Errands", db.getNote(note, false).category);
        EventData stored = db.getEvent(event, false);
        db.close();
        assertEquals("Board meeting", stored.title);
        assertEquals(start, stored.start);
    }

    /** The calendar import stores events without a time zone; the event form opens them with the device's zone. */
    @Test
    public void anImportedEventOpensInTheEventForm() throws Exception {
        String form = get("/editevent?rowid=" + addEvent());
        // The stored event has no zone, yet the form must show its subject and still include a
        // starttz field.
        assertTrue(form, form.contains(">Team meeting</textarea>") && form.contains("name=\"starttz\""));
    }

    /**
     * Both the create and the delete must show on the very next calendar request, although that
     * month is already cached by the first request.
     */
    @Test
    public void anEventMadeOrDeletedInTheBrowserShowsOnTheCalendarAtOnce() throws Exception {
        assertFalse(get("/calendar").contains("Dentist")); // the month is viewed, so it is kept in the month cache
        submit(get("/editevent"), "subject", "Dentist", "reminder", "15");
        ArrayList<String> started = new ArrayList<>(); // its reminder is listed and armed, as after the phone editor's Save
        // Drains every service start the application recorded during the test and keeps the class
        // names.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) started.add(s.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(AddNotification2BufferService.class.getName()));
        Matcher open = Pattern.compile("editevent\\?rowid=\\d+[^']*").matcher(get("/calendar"));
        assertTrue(open.find());
        // Sending action=delete through the event's own form removes it.
        submit(get("/" + open.group()), "action", "delete");
        assertFalse(get("/calendar").contains("Dentist"));
    }

    /**
     * On the event form, 18:00 to 9:30 on the same day is rejected with the end-before-start
     * message, and nothing is stored.
     */
    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        String answer = submit(get("/editevent"), "subject", "Late shift", "starthr", "18", "startmin", "0", "endhr", "9", "endmin", "30");
        assertTrue(answer, answer.contains(RuntimeEnvironment.getApplication().getString(R.string.end_date_larger_start_date)));
        assertFalse(get("/calendar").contains("Late shift"));
    }

    /** The event form's location link opens the list of the locations that events have. */
    @Test
    public void locationsListsTheEventsLocations() throws Exception {
        submit(get("/editevent"), "subject", "Team meeting", "location", "Room 4");
        // The location text appears as a link label on the locations page.
        assertTrue(get("/locations").contains(">Room 4</a>"));
    }

    /** The event form's recurrence page for a new event of 10:00-11:00: the second Thursday of each month, saved with the event, reopens as picked, and Save keeps it. */
    @Test
    public void anEventsRecurrenceIsPickedSavedAndReopened() throws Exception {
        String form = get("/editevent");
        // The regex includes the space in "value =", as the form writes it there.
        Matcher date = Pattern.compile("name='startdate'[^>]*value ='([^']*)'").matcher(form);
        assertTrue(date.find());
        // The recurrence page receives the event's times, so it can relate the pattern to 10:00 to
        // 11:00 on the form's start date.
        String times = "&starthr=10&startmin=0&enddate=" + date.group(1) + "&endhr=11&endmin=0";
        String page = get("/editrecur?itemtype=0&startdate=" + date.group(1) + times + "&pattern=");
        // These fields pick the monthly type with the "th" and weekday choices. endtime_type 0
        // selects no end date.
        String answer = submit(page, "recurring_type", "2", "monthly_type", "1", "monthly_th", "2", "monthly_weekday", "16", "endtime_type", "0");
        // Group 1 is the pattern string for the hidden field, and group 2 is the readable text for
        // the cell. Without DOTALL, both calls must sit on one line.
        Matcher picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\).*updateCell\\('recur_cell','(.*?)'\\)").matcher(answer);
        // The page's range is "no end date": the description gives no count.
        assertTrue(answer, picked.find() && picked.group(2).contains("second Thursday") && !picked.group(2).contains("times"));
        submit(form, "subject", "Book club", "starthr", "10", "startmin", "0", "endhr", "11", "endmin", "0", "recur_pattern", picked.group(1), "recur_modified", "True");

        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        ArrayList<EventWrapper> days = new ArrayList<>();
        // Expands events for 100 days from today's midnight, which covers at least three monthly
        // occurrences.
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 100, null, true, -1L);
        int shown = 0;
        for (EventWrapper w : days) {
            String start = w.getItem().getStartDateTime();
            if (!"Book club".equals(w.getItem().getSubject())) continue;
            Calendar c = AppUtils.parseDateKey(start);
            // (date + 6) / 7 equals 2 only for dates 8 to 14, which is the second time a weekday
            // falls in a month. For example, the 8th gives 14 / 7 = 2, and the 15th gives 21 / 7 =
            // 3.
            assertTrue(start, c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && (c.get(Calendar.DATE) + 6) / 7 == 2);
            shown++;
        }
        assertTrue(days.toString(), shown >= 3);

        // Reopening with only the pattern must restore the monthly type, a duration option of 60
        // (the hour from 10:00 to 11:00), 11 as the selected end hour after unselected options,
        // and monthly_type 1 checked.
        page = get("/editrecur?itemtype=0&pattern=" + URLEncoder.encode(picked.group(1), "UTF-8"));
        assertTrue(page, page.contains("<option value='2'  selected='selected' >") && page.contains("<option  selected='selected' value='60'>")
                && Pattern.compile("name =\"endhr\"[^>]*>(<option value='\\d+'>[^<]*</option>)*<option  selected='selected' value='11'>").matcher(page).find()
                && Pattern.compile("name='monthly_type' value=1\\s+checked").matcher(page).find());
        // Save on the reopened page, unchanged, keeps the pattern.
        String saved = submit(page);
        assertTrue(saved, saved.contains("updateCell('recur_cell','" + picked.group(2) + "')"));
        // An end before the start is the next morning's: 22:30 to 06:00 lasts 7.5 hours.
        saved = submit(page, "starthr", "22", "startmin", "30", "endhr", "6", "endmin", "0", "endtime_type", "0");
        // 22:30 to 06:00 spans 7.5 hours, which is 450 minutes.
        assertTrue(saved, saved.contains("<vc_PatternDuration>450</vc_PatternDuration>"));
        // Start 16:00 for 2 hours, saved with the series' form (it has no Start or End), moves every occurrence.
        long event = days.stream().filter(w -> "Book club".equals(w.getItem().getSubject())).findFirst().get().getItem().rowId;
        // endtime_type 1 with duration 120 gives a two-hour span from 16:00, with no explicit end
        // time.
        picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\)").matcher(submit(page, "starthr", "16", "startmin", "0", "duration", "120", "endtime_type", "1"));
        assertTrue(picked.find());
        // editoccur=1 opens the series form, and only its recur_pattern is replaced.
        submit(get("/editevent?rowid=" + event + "&editoccur=1"), "recur_pattern", picked.group(1), "recur_modified", "True");
        days.clear();
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 100, null, true, -1L);
        shown = 0;
        // "++shown > 0" counts each occurrence and is always true, so the assertion runs for every
        // one. Keys are the date (8 characters) followed by HHmm, so a match ends in 1600 and has
        // the same date followed by 1800.
        for (EventWrapper w : days) if ("Book club".equals(w.getItem().getSubject()) && ++shown > 0)
            assertTrue(w.getStartDateTime() + "-" + w.getEndDateTime(), w.getStartDateTime().endsWith("1600") && w.getEndDateTime().equals(w.getStartDateTime().substring(0, 8) + "1800"));
        assertTrue(days.toString(), shown >= 3);

        // The recurrence taken off in the event form leaves one event.
        submit(get("/editevent?rowid=" + event), "recur_pattern", "", "recur_modified", "True");
        days.clear();
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 100, null, true, -1L);
        // With the pattern cleared, only the single stored event is left.
        assertEquals(days.toString(), 1, days.stream().filter(w -> "Book club".equals(w.getItem().getSubject())).count());
    }

    /** Daily, "Every weekday": the phone's calendar has the event Monday to Friday only, and the reopened page shows Every weekday. */
    @Test
    public void everyWeekdayRecursMondayToFriday() throws Exception {
        String form = get("/editevent");
        Matcher date = Pattern.compile("name='startdate'[^>]*value ='([^']*)'").matcher(form);
        assertTrue(date.find());
        // recurring_type 0 with daily_type 1 is the weekday choice of the daily type.
        String answer = submit(get("/editrecur?itemtype=0&startdate=" + date.group(1) + "&starthr=9&startmin=0&enddate=" + date.group(1)
                + "&endhr=10&endmin=0&pattern="), "recurring_type", "0", "daily_type", "1");
        Matcher picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\)").matcher(answer);
        assertTrue(answer, picked.find());
        submit(form, "subject", "Standup", "starthr", "9", "startmin", "0", "endhr", "10", "endmin", "0", "recur_pattern", picked.group(1), "recur_modified", "True");

        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        ArrayList<EventWrapper> days = new ArrayList<>();
        // Fourteen days ahead from today's midnight.
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 14, null, true, -1L);
        int shown = 0;
        for (EventWrapper w : days) {
            if (!"Standup".equals(w.getItem().getSubject())) continue;
            int day = AppUtils.parseDateKey(w.getItem().getStartDateTime()).get(Calendar.DAY_OF_WEEK);
            assertTrue(w.getItem().getStartDateTime(), day != Calendar.SATURDAY && day != Calendar.SUNDAY);
            shown++;
        }
        // Fourteen consecutive days always contain exactly ten weekdays, and the check asks for at
        // least nine.
        assertTrue(days.toString(), shown >= 9);
        String page = get("/editrecur?itemtype=0&pattern=" + URLEncoder.encode(picked.group(1), "UTF-8"));
        // The reopened page has the daily type selected and daily_type 1 checked.
        assertTrue(page, page.contains("<option value='0'  selected='selected' >") && Pattern.compile("name='daily_type' value=1\\s+checked").matcher(page).find());
    }

    /** A task's "Regenerate new task 4 weeks after completion" starts on its start date, and Save on the reopened page keeps it there. */
    @Test
    public void aRegeneratingTasksPatternKeepsItsStart() throws Exception {
        String page = get("/editrecur?itemtype=1&pattern=");
        Matcher picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\).*updateCell\\('recur_cell','(.*?)'\\)")
                .matcher(submit(page, "recurring_type", "1", "weekly_type", "2", "weekly_regenerate", "4"));
        assertTrue(picked.find());
        String reopened = get("/editrecur?itemtype=1&pattern=" + URLEncoder.encode(picked.group(1), "UTF-8"));
        Pattern start = Pattern.compile("name='recur_startdate'[^>]*value ='([^']*)'");
        Matcher before = start.matcher(page), after = start.matcher(reopened);
        assertTrue(before.find() && after.find());
        // The start date shown on the first page must survive the trip through the pattern string.
        assertEquals(before.group(1), after.group(1));
        String saved = submit(reopened);
        assertTrue(saved, saved.contains("updateCell('recur_cell','" + picked.group(2) + "')"));
    }

    /** The task form's recurrence page: every 2 weeks on Tuesday and Thursday, five times, saved with the task, reopens as picked, and Save keeps it. */
    @Test
    public void aTasksRecurrenceIsPickedSavedAndReopened() throws Exception {
        // Unticked weekdays are listed with empty values. Tuesday and Thursday carry "1", and the
        // range ends after five occurrences.
        String answer = submit(get("/editrecur?itemtype=1&pattern="), "recurring_type", "1", "interval_weekly", "2", "recur_weekly_sun", "",
                "recur_weekly_mon", "", "recur_weekly_tue", "1", "recur_weekly_wed", "", "recur_weekly_thu", "1", "recur_weekly_fri", "",
                "recur_weekly_sat", "", "recur_end", "end_after", "end_after_occurrence", "5");
        Matcher picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\).*updateCell\\('recur_cell','(.*?)'\\)").matcher(answer);
        assertTrue(answer, picked.find() && picked.group(2).contains("Every 2 week(s) on Tuesday, and Thursday"));
        submit(get("/edittask"), "subject", "Pay the rent", "recur_pattern", picked.group(1), "recur_modified", "True");

        // Opens the first task in the list, which is the only one this test made.
        Matcher open = Pattern.compile("edittask\\?rowid=\\d+").matcher(get("/listtasks"));
        assertTrue(open.find());
        String form = get("/" + open.group());
        assertTrue(form, form.contains(picked.group(2)));
        // Reads the pattern back from the saved task form's own recur_pattern field, not from the
        // earlier answer.
        String page = get("/editrecur?itemtype=1&pattern=" + URLEncoder.encode(attr(form.substring(form.indexOf("name='recur_pattern'")), "value"), "UTF-8"));
        Matcher ticked = Pattern.compile("name=\"recur_weekly_(\\w+)\"\\s+checked").matcher(page);
        // Exactly two boxes are ticked, tue then thu, in page order, and no third one.
        assertTrue(page, ticked.find() && ticked.group(1).equals("tue") && ticked.find() && ticked.group(1).equals("thu") && !ticked.find());
        // The weekly type is selected, the interval is 2, the count is 5, and "end after" is
        // checked.
        assertTrue(page, page.contains("<option value='1'  selected='selected' >") && page.contains("name='interval_weekly' value=2 ")
                && page.contains("name='end_after_occurrence' value=5 ") && Pattern.compile("value='end_after'\\s+checked").matcher(page).find());
        String saved = submit(page);
        assertTrue(saved, saved.contains("updateCell('recur_cell','" + picked.group(2) + "')"));
    }

    /** A daily event made in the browser; the calendar's link for tomorrow's occurrence opens that occurrence, which is renamed and moved alone, then (its series opening as the series) deleted alone. */
    @Test
    public void oneOccurrenceIsEditedThenDeletedFromTheCalendar() throws Exception {
        String form = get("/editevent");
        Matcher date = Pattern.compile("name='startdate'[^>]*value ='([^']*)'").matcher(form);
        assertTrue(date.find());
        // recurring_type 0 alone gives a daily series.
        String answer = submit(get("/editrecur?itemtype=0&startdate=" + date.group(1) + "&starthr=10&startmin=0&enddate=" + date.group(1)
                + "&endhr=11&endmin=0&pattern="), "recurring_type", "0");
        Matcher picked = Pattern.compile("updateValue\\('recur_pattern','(.*?)'\\)").matcher(answer);
        assertTrue(answer, picked.find());
        submit(form, "subject", "Swim", "location", "Pool", "starthr", "10", "startmin", "0", "endhr", "11", "endmin", "0", "recur_pattern", picked.group(1), "recur_modified", "True");

        String calendar = get("/calendar");
        // Matches only occurrence links (editoccur=0) and captures their orgdate.
        Matcher open = Pattern.compile("editevent\\?rowid=\\d+&editoccur=0&orgdate=(\\d+)").matcher(calendar);
        // The form's zone is the device's, so the occurrences stand at the typed time.
        assertTrue(calendar, open.find() && open.find() && calendar.contains(">10:00 Swim Pool</a>"));
        // The second occurrence link is taken to be tomorrow's, since the first is today's.
        String tomorrow = open.group(1);
        // Only the hours change. The minutes stay as the form shows them.
        submit(get("/" + open.group()), "subject", "Swim late", "starthr", "12", "endhr", "13");

        Calendar today = Calendar.getInstance();
        AppUtils.clearTimeOfDay(today);
        ArrayList<EventWrapper> days = new ArrayList<>();
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 3, null, true, -1L);
        ArrayList<String> shown = new ArrayList<>();
        for (EventWrapper w : days) shown.add(w.getItem().getSubject() + " " + w.getItem().getStartDateTime());
        // Of three days' entries, the middle one must be the moved occurrence, at 12:00 tomorrow.
        assertEquals(shown.toString(), "Swim late " + tomorrow + "1200", shown.get(1));
        // "Swim 2" requires the subject to be exactly "Swim" followed by a date, so the unchanged
        // occurrences on either side keep their name.
        assertTrue(shown.toString(), shown.get(0).startsWith("Swim 2") && shown.get(2).startsWith("Swim 2"));

        open = Pattern.compile("editevent\\?rowid=\\d+&editoccur=0&orgdate=" + tomorrow).matcher(get("/calendar"));
        assertTrue(open.find());
        String occurrence = get("/" + open.group());
        // The occurrence page carries a redirect to the series form (editoccur=1), and that form
        // shows the original subject.
        Matcher series = Pattern.compile("window.location='(editevent[^']*editoccur=1[^']*)'").matcher(occurrence);
        assertTrue(series.find() && get("/" + series.group(1)).contains(">Swim</textarea>"));
        submit(occurrence, "action", "delete");
        days.clear();
        CalendarEventHelper.loadDayEvents(RuntimeEnvironment.getApplication(), days, today, 3, null, true, -1L);
        // Deleting from the occurrence form removes tomorrow only. No entry of the three days
        // starts on that date.
        assertTrue(days.toString(), days.stream().noneMatch(w -> w.getItem().getStartDateTime().startsWith(tomorrow)));
    }

    @Test
    public void photosPicturesAndFilesAreServed() throws Exception {
        // The bytes are not a valid image. They only have to come back from the server unchanged.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        long contact = addContact(photo);
        assertTrue(get("/listcontacts").contains("/contactphoto/" + contact));
        assertArrayEquals(photo, fetch("/contactphoto/" + contact, null));
        // A drawable resource id in the path must return bytes that decode as a bitmap.
        byte[] picture = fetch("/images/" + R.drawable.contactdefault, null);
        assertTrue(BitmapFactory.decodeByteArray(picture, 0, picture.length) != null);

        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared");
        shared.mkdirs();
        Files.write(new File(shared, "agenda.txt").toPath(), "9:00 standup".getBytes(StandardCharsets.UTF_8));
        // Points the directory preference at the folder the test just filled, which /dir then
        // lists and serves.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefDirectory", shared.getPath()).commit();
        assertTrue(get("/dir").contains("/dir/agenda.txt"));
        assertEquals("9:00 standup", get("/dir/agenda.txt"));
    }

    @Test
    public void anSmsIsSentFromTheBrowserAndListedWithTheOthers() throws Exception {
        // Registers SmsStore under the "sms" authority, so the server's inbox and sent queries
        // reach it.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // The phone's SMS service, which the framework's SmsManager asks before it splits a message.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        // A null proxy answers every ISms call with a default value, which is enough for
        // SmsManager to go on and split the message.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        ContentValues received = new ContentValues();
        received.put("address", "5559876");
        received.put("body", "Dinner at 8?");
        // Type 1 marks the message as received, as SmsStore's default for the inbox would as well.
        received.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), received);

        String form = get("/sms?num=5551234");
        // The submit runs on another thread. The test reads its answer only after it has fired the
        // sent intent below.
        CompletableFuture<String> sent = CompletableFuture.supplyAsync(() -> {
            try {
                return submit(form, "msg", "Running late");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // Polls up to five seconds until ShadowSmsManager has recorded a multipart send.
        for (int i = 0; i < 50 && radio.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(100);
        ShadowSmsManager.TextMultipartParams message = radio.getLastSentMultipartTextMessageParams();
        assertEquals("5551234", message.getDestinationAddress());
        assertEquals(Arrays.asList("Running late"), message.getParts());
        // Fires the first sent intent with RESULT_OK, as the radio would report a delivered part.
        message.getSentIntents().get(0).send(Activity.RESULT_OK);
        // Running the main looper delivers the result the intent queued, so the pending answer can
        // be completed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.get().contains(RuntimeEnvironment.getApplication().getString(R.string.send_msg_success)));

        String listed = get("/listsms");
        // The listing must show both the message sent here and the one inserted earlier.
        assertTrue(listed, listed.contains("Running late") && listed.contains("Dinner at 8?"));
    }

    /**
     * Makes a 10:00 to 11:00 event today by adding HHmm to today's date key, and returns its row
     * id.
     */
    private long addEvent() {
        Calendar today = Calendar.getInstance();
        EventData e = new EventData();
        e.title = "Team meeting";
        e.start = AppUtils.formatDateKey(today) + "1000";
        e.end = AppUtils.formatDateKey(today) + "1100";
        return new TaskDatabase(RuntimeEnvironment.getApplication()).insertEvent(e);
    }

    private long addContact(byte[] photo) {
        ContactData c = new ContactData();
        c.firstName = "Ada";
        c.lastName = "Lovelace";
        c.mobilePhone = "5551234";
        // hasPicture is a "True" or "False" string that matches whether photo bytes are given.
        c.hasPicture = photo == null ? "False" : "True";
        c.picture = photo;
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Returns the new row id, which the tests use in editcontact and contactphoto URLs.
        long id = db.insertContact(c, -1, null, null, 0, null, false, null);
        db.close();
        return id;
    }

    /** The phone's SMS store, which Robolectric doesn't have: messages kept in memory, newest first. */
    public static class SmsStore extends ContentProvider {
        /**
         * Rows are kept in insertion order, each as _id, address, body, date, type.
         */
        private final ArrayList<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and returns every row by walking the list
         * backwards, so the newest row comes first.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "body", "date", "type"});
            for (int i = rows.size() - 1; i >= 0; i--) c.addRow(rows.get(i));
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            int type = v.containsKey("type") ? v.getAsInteger("type") : "sent".equals(uri.getLastPathSegment()) ? 2 : 1;
            // The _id counts up from 1, and the same number is appended to the returned URI.
            rows.add(new Object[] {rows.size() + 1, v.getAsString("address"), v.getAsString("body"), System.currentTimeMillis(), type});
            return Uri.withAppendedPath(uri, Integer.toString(rows.size()));
        }
        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }
}
