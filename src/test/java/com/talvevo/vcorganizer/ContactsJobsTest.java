/*
 * Drives the contact features end to end under Robolectric. Each test launches the program through
 * StartApp with a chosen default start screen. It then follows the screens by taking each
 * started-for-result intent, building the next activity from it, and handing results back with
 * receiveResult. Assertions read stored rows through TaskDatabase and ContactDatabase, and read
 * shown text by walking view trees with the static helpers at the end. PhoneStore is registered
 * under the phone's contacts, calendar, call log and SMS authorities, so import, observer and
 * history tests can insert rows and see them come in. The fields editorRequest and detailRequest
 * keep the last intents sent by addContact and openDetail, so a later receiveResult can answer
 * them; the @After method resets the shared database and cached settings between tests.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.talvevo.vcorganizer.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact jobs from StartApp on: a contact added in ContactEdit and seen in the list and the
 * detail screen, edited, flagged, called, texted, mailed, mapped, linked and deleted; its birthday in the calendar;
 * the list grouped by category.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * The Robolectric application: every test reads and writes through its content resolver,
     * default shared preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * addContact sets editorRequest and the long overload of openDetail sets detailRequest; each
     * test starts with both null. contactIsEditedAndDeleted hands detailRequest to the pad's
     * receiveResult, so the pad gets the detail's result after a delete.
     */
    private Intent editorRequest, detailRequest;

    /** A phone always has an ANDROID_ID; attachment keys are built from it. */
    @Before
    public void giveTheDeviceAnId() {
        // Runs before every test, because Robolectric gives each test a fresh application and
        // settings; the value is in place before any screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4");
    }

    /** The database connection is shared by the program; each test gets its own file, and the settings cached from it go. */
    @After
    public void closeTheDatabase() {
        // Closed first so that the cached settings cleared next are read again from the next
        // test's database.
        TaskDatabase.closeShared();
        AppSettings.resetCachedValues();
        // Tablet mode is switched off after the cache reset, so a test that set it leaves phone
        // mode for the next one.
        AppSettings.setUserTabMode(app, false);
    }

    /**
     * Taps the tile labelled R.string.daynight on the main screen before opening the contacts, so
     * the list and its search field are checked in that mode. Every value typed in addContact must
     * then show in the list row and in the detail's texts.
     */
    @Test
    public void contactAddedInTheEditorShowsInTheListAndTheDetail() {
        tapTile(openMain(), R.string.daynight);
        VCContactpad pad = openContacts();
        addContact(pad);
        // listed is built twice: once for the failure message and once for the check.
        assertTrue(listed(pad).toString(), listed(pad).toString().contains("Lovelace"));
        tap(pad.findViewById(R.id.contact_ll_search)); // the dark list's search field, black, with a hint that reads
        // fieldReads comes from the statically imported Screens helpers, like tap, idle and
        // waitFor.
        fieldReads(pad.searchInput);

        VCContactdetail detail = openDetail(pad, "Ada");
        String shown = text(detail.getWindow().getDecorView());
        for (String value : new String[] {"Ada", "Lovelace", "5551234", "5559876", "ada@example.org"})
            assertTrue(value + " not in " + shown, shown.contains(value));
        Contact stored = stored("Ada");
        // addContact picks year 1980, month index 11 and day 10; DatePicker months count from 0,
        // so 11 is December and the stored date starts 19801210. Only the first eight characters
        // are compared.
        assertEquals("19801210", stored.birthday.substring(0, 8));
    }

    /** What is typed into a new contact stays when the screen turns, and is saved. */
    @Test
    public void newContactKeepsWhatWasTypedWhenTheScreenTurns() {
        VCContactpad pad = openContacts();
        tap(pad.findViewById(R.id.search_contact_index_add));
        // Built through a kept ActivityController rather than a bare get(), because recreate() is
        // called on the controller later.
        ActivityController<ContactEdit> turned = Robolectric.buildActivity(ContactEdit.class, shadowOf(pad).getNextStartedActivityForResult().intent).setup();
        idle();
        type(turned.get(), "FirstName", "Ada");
        // recreate destroys and rebuilds the activity the way a rotation does. get() on the
        // controller then returns the new instance, which is why edit is only fetched after this
        // call.
        turned.recreate();
        idle();
        ContactEdit edit = turned.get();
        assertEquals("Ada", find(edit.getWindow().getDecorView(), EditText.class, "FirstName").getText().toString());
        // The header's left button saves, here and in every other test; waiting for isFinishing
        // lets the save path run to the end before the database is read.
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        // firstId gives -1 when no row matches, so any id of 0 or more means the contact was
        // saved.
        assertTrue(rowId("Ada") >= 0);
    }

    /**
     * Opens Edit from the detail header's popup menu and checks that the menu title contrasts with
     * its background. It then changes the last name, adds a department and checks the shared card.
     * Finally it deletes the contact and checks that both the row and the list entry are gone.
     */
    @Test
    public void contactIsEditedAndDeleted() {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        // Edit is chosen from the header's menu, whose titles read on its background.
        tap(detail.actionBar.getMenuButton());
        View menu = detail.actionBar.popupMenu.popupWindow.getContentView();
        // The second child of the tracks list is taken as the Edit entry; the next assertion
        // confirms it by title.
        TextView editTitle = (TextView) ((ViewGroup) menu.findViewById(R.id.tracks)).getChildAt(1).findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.menu_edit), editTitle.getText().toString());
        android.graphics.Bitmap page = ((android.graphics.drawable.BitmapDrawable) menu.findViewById(R.id.scroller).getBackground()).getBitmap();
        float text = android.graphics.Color.luminance(editTitle.getCurrentTextColor());
        float back = android.graphics.Color.luminance(page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // Uses the contrast ratio (lighter + 0.05) / (darker + 0.05) between the text colour and
        // the centre pixel of the popup's background bitmap, and requires at least 4.5. Example:
        // text luminance 1.0 on background 0.0 gives 1.05 / 0.05 = 21, which passes; 0.5 on 0.3
        // gives 0.55 / 0.35 ≈ 1.57, which fails.
        assertTrue("contrast", (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 4.5f);
        // The title's parent row is tapped, not the TextView itself, because the row takes the
        // click.
        tap((View) editTitle.getParent());
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, request).setup().get();
        idle();
        type(edit, "LastName", "Byron");
        // As in addContact, the detail title section is tapped before a field below it is typed
        // into.
        tap(edit.findViewById(R.id.contact_edit_ll_detail_title));
        type(edit, "Department", "Engines");
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not pass results between activities built separately, so the editor's
        // result is handed to the detail by hand.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Byron", stored("Ada").lastName);
        assertTrue(text(detail.getWindow().getDecorView()).contains("Byron"));
        // The started intent carries the share intent inside EXTRA_INTENT, so the card text is
        // read from the inner intent's EXTRA_TEXT.
        detail.handleMenuAction(18); // Share: the card names her department once
        String card = ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // indexOf equal to lastIndexOf means the word occurs exactly once. A missing word gives -1
        // for both, and the contains check catches that case.
        assertTrue(card, card.contains("Engines") && card.indexOf("Engines") == card.lastIndexOf("Engines"));

        // Action 17 raises a confirmation dialog; only its positive button deletes the contact and
        // finishes the detail.
        detail.handleMenuAction(17);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(-1L, rowId("Ada"));
        // The detail's result code and intent go back to the pad under detailRequest, the request
        // that openDetail sent.
        shadowOf(pad).receiveResult(detailRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle(pad);
        // Checks for the edited last name, so a stale row left from before the edit would also
        // fail the check.
        assertFalse(listed(pad).toString().contains("Byron"));
    }

    /**
     * rows finds the LinearLayouts tagged with a value. Index 0 is the value's main action and
     * index 1 is its second action, so the business number's second area sends a text rather than
     * dialling.
     */
    @Test
    public void callSmsMailAndMapLeaveAsIntents() {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        View root = detail.getWindow().getDecorView();

        tap(rows(root, "5551234").get(0));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        tap(rows(root, "5559876").get(1));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5559876", sms.getDataString());

        tap(rows(root, "ada@example.org").get(0));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("ada@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The address row's tag joins street and city with a comma and no space.
        ArrayList<View> address = rows(root, "12 Baker St,London");
        assertFalse(text(root), address.isEmpty());
        tap(address.get(0));
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The query part of the geo URI encodes spaces as %20, so "12 Baker St" becomes
        // 12%20Baker%20St.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=12%20Baker%20St"));
    }

    /** A name changed in the editor is the name that the search screen then finds and shows. */
    @Test
    public void editedContactIsFoundUnderItsNewName() {
        VCContactpad pad = openContacts();
        addContact(pad);
        giveLastName(pad, "Ada", "Byron");

        // With a default start of -1, StartApp is expected to open VCMain.
        VCMain main = startScreen(-1, VCMain.class);
        tap(headerButton(main.header, R.drawable.ic_search32));
        VCSearchpad search = start(VCSearchpad.class, startedForResult(main, VCSearchpad.class).intent);
        search.searchText.setText("Byron");
        tap(search.findViewById(R.id.ll_search));
        // Polls the search results until a row reads the first and last name joined by a space.
        waitFor(() -> rowTexts(search.listContainer).toString().contains("Ada Byron"));
    }

    /** The birthday shows in the calendar on its day, and no longer once Show birthdays is unticked in the calendar settings. */
    @Test
    public void birthdayShowsInTheCalendarUntilTurnedOff() {
        addContact(openContacts());
        // Each call reopens the calendar and moves it to the birthday again.
        assertTrue(calendarOnTheBirthday().toString(), calendarOnTheBirthday().toString().contains("Lovelace"));
        VCMain main = startScreen(-1, VCMain.class);
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_synccalendar));
        // Unticking Show birthdays raises a dialog, which is answered with its negative button;
        // after that the birthday must be gone from the same day.
        tap(start(SettingsSyncEvent.class, startedForResult(settings, SettingsSyncEvent.class).intent).findViewById(R.id.chk_event_show_birthday));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(calendarOnTheBirthday().toString(), calendarOnTheBirthday().toString().contains("Lovelace"));
    }

    /** The titles the calendar shows after going to this year's 10 December, Ada's birthday, from its month view's title. */
    private ArrayList<String> calendarOnTheBirthday() {
        VCCalendar calendar = calendarMonth();
        tap(calendar.header.getTitleLayout());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 11 is December, and the year is the current one. A yearly birthday therefore
        // shows whatever year the test runs in.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR), 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The calendar loads on loadThread; a null thread means no load was started, so both cases
        // end the wait.
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        return shown(calendar);
    }

    /** The calendar opened from the start screen, in its month view, on today. */
    private VCCalendar calendarMonth() {
        // A default start of 0 opens VCCalendar.
        VCCalendar calendar = startScreen(0, VCCalendar.class);
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        ((ViewGroup) calendar.findViewById(R.id.tab_bar)).getChildAt(0).performClick();
        // The first tab-bar child is clicked between the two waits to switch to the month view.
        // The second wait lets the load that the switch starts finish.
        waitFor(() -> calendar.loadThread == null || !calendar.loadThread.isAlive());
        return calendar;
    }

    /** Grouped by category on the list's sort screen, the list shows the contact under the category the editor gave it. */
    @Test
    public void contactsAreGroupedByCategory() {
        VCMain main = startScreen(-1, VCMain.class);
        // The category is created before the contact, so the categorize screen can offer it.
        addCategory(main, "Work");
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        // Action 6 opens the editor, as it does in giveLastName.
        detail.handleMenuAction(6);
        ContactEdit edit = start(ContactEdit.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        // The category section's title is tapped to show its field, and categoryLayout then opens
        // VCCategorize for a result.
        tap(edit.findViewById(R.id.contact_edit_ll_cat_title));
        tap(edit.categoryLayout);
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        VCCategorize categorize = start(VCCategorize.class, request);
        for (int i = 0; i < categorize.categoryTable.getChildCount(); i++)
            if (text(categorize.categoryTable.getChildAt(i)).contains("Work")) categorize.categoryTable.getChildAt(i).performClick();
        categorize.findViewById(R.id.btn_categorize_ok).performClick();
        // The chosen category reaches the editor only through this hand-delivered result, before
        // the save.
        shadowOf(edit).receiveResult(request, shadowOf(categorize).getResultCode(), shadowOf(categorize).getResultIntent());
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);

        ExpandableListAdapter groups = groupByCategory(pad);
        // Group 0 must be the category, holding exactly one child that shows the full name.
        assertTrue(text(groups.getGroupView(0, true, null, pad.expandableList)).contains("Work"));
        assertEquals(1, groups.getChildrenCount(0));
        assertTrue(text(groups.getChildView(0, 0, true, null, pad.expandableList)).contains("Ada Lovelace"));
    }

    /** In the grouped list, a long press's menu: Multi-select, Select all, Delete; the contacts go. */
    @Test
    public void selectAllInTheGroupedListDeletesTheContacts() {
        // Each long press reopens the row's menu, and the item picked at each index depends on the
        // mode that the previous pick left.
        VCContactpad pad = openContacts();
        addContact(pad);
        // The child view is built straight from the adapter, and the view tagged "row" inside it
        // receives the long presses.
        View row = groupByCategory(pad).getChildView(0, 0, true, null, pad.expandableList).findViewWithTag("row");
        for (int item : new int[] {0, 0, 2}) { // Multi-select mode; Select all; Delete
            row.performLongClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle runs the looper long enough for the delete and the list's reload.
        settle(pad);
        assertEquals(-1L, rowId("Ada"));
    }

    /** Chooses grouping by category on the list's sort screen. */
    private ExpandableListAdapter groupByCategory(VCContactpad pad) {
        // The sort button opens SortAction for a result; the grouping chosen there reaches the pad
        // only through the hand-delivered result.
        tap(pad.findViewById(R.id.search_contact_index_sort));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        SortAction sort = start(SortAction.class, request);
        tap(sort.groupByLabel);
        // Item 1 of the grouping dialog is the category grouping that this helper names.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        tap(sort.findViewById(R.id.btn_categorize_ok));
        shadowOf(pad).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        settle(pad);
        // The adapter is read after the result and settle, so it is the one rebuilt for the new
        // grouping.
        return pad.expandableList.getExpandableListAdapter();
    }

    /** In tablet mode the Contacts tab lists the contacts that VCContactpad lists. */
    @Test
    public void tabletContactsTabListsTheContacts() {
        // The contact is added in phone mode first, because openContacts expects VCContactpad,
        // which tablet mode does not open.
        addContact(openContacts());
        AppSettings.setUserTabMode(app, true);
        // With tab mode on, the same default start of 2 is expected to open MainTabActivity.
        MainTabActivity tab = startScreen(2, MainTabActivity.class);
        // The tab is found as the TextView tagged TAB_CONTACTS.
        find(tab.getWindow().getDecorView(), TextView.class, MainTabActivity.TAB_CONTACTS).performClick();
        waitFor(() -> rowTexts(tab.contactListView.getView()).toString().contains("Lovelace"));
    }

    /** A follow-up flag chosen in the editor is stored with the contact. */
    @Test
    public void flagSetInTheEditorIsStored() {
        // Picks item 1 of the editor's flag dialog. The contact must then hold flag status "2", a
        // due date of tomorrow and the follow-up text as its request.
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        detail.handleMenuAction(6);
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, request).setup().get();
        idle();
        tap((View) edit.flagView.getParent());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        // Tomorrow is computed after the save and compared with only the date part of dueDate, its
        // first eight characters.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Contact c = stored("Ada");
        assertEquals("2", c.flagStatus);
        assertEquals(AppUtils.formatDateKey(tomorrow), c.dueDate.substring(0, 8));
        assertEquals(app.getString(R.string.follow_up), c.flagRequest);
    }

    /** The star in the detail's banner makes the contact a favorite, which the list's favorite filter reads. */
    @Test
    public void starMakesTheContactAFavorite() {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        tap(detail.findViewById(R.id.ll_fav));
        // The favourite flag is stored as the string "True", not as a boolean.
        assertEquals("True", stored("Ada").favorite);
        // Starring must not set a follow-up flag: the status stays empty or "0".
        assertTrue(AppUtils.isNullOrEmpty(stored("Ada").flagStatus) || "0".equals(stored("Ada").flagStatus));
    }

    /** In tablet mode the contact opens in the content pane beside the list. */
    @Test
    public void contactShowsInTheTabletPane() {
        VCContactpad pad = openContacts();
        addContact(pad);
        AppSettings.setUserTabMode(app, true);
        // Started without the launcher intent; with tab mode on, StartApp's next started activity
        // must be MainTabActivity.
        Robolectric.buildActivity(StartApp.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        idle();
        // showContent loads the contact with that row id into contactsFragment beside the list.
        // Its view can be null or still empty at first, hence the wait.
        tab.showContent(rowId("Ada"), MainTabActivity.TAB_CONTACTS);
        waitFor(() -> tab.contactsFragment.getView() != null && text(tab.contactsFragment.getView()).contains("Lovelace"));
        String shown = text(tab.contactsFragment.getView());
        assertTrue(shown, shown.contains("5551234") && shown.contains("ada@example.org"));
    }

    /** The contact's card goes out as an SMS from the detail's SMS screen, with her follow-up once its box is ticked. */
    @Test
    public void contactCardIsSentBySms() {
        VCContactpad pad = openContacts();
        addContact(pad);
        // The pad's context-menu handler acts on selectedRowId, so it is set before the menu item
        // is sent as if chosen on Ada's row.
        pad.selectedRowId = rowId("Ada");
        // startedForResult takes the ContactFlag request that this item starts.
        pad.onContextItemSelected(new RoboMenuItem(13)); // "Flag set"
        ContactFlag flag = Robolectric.buildActivity(ContactFlag.class, startedForResult(pad, ContactFlag.class).intent).setup().get();
        flag.flagEdit.setText("Call back");
        // The OK button is found by its label, since it has no id used here.
        button(flag.getWindow().getDecorView(), flag.getString(R.string.ok)).performClick();
        VCContactdetail detail = openDetail(pad, "Ada");
        // Action 15 opens ContactSMS for a result.
        detail.handleMenuAction(15);
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        ContactSMS sms = Robolectric.buildActivity(ContactSMS.class, request).setup().get();
        idle();
        // The follow-up box is ticked before sending, so the body must carry the flag text set
        // above.
        tap(sms.followUpCheck);
        sms.showSendMenu();
        // Item 0 of the send menu sends to the phone's SMS app as ACTION_SENDTO, with the text in
        // the sms_body extra.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        String body = sent.getStringExtra("sms_body");
        assertTrue(body, body.contains("Lovelace") && body.contains("5551234") && body.contains("Call back"));
        assertTrue(sms.isFinishing());
    }

    /** "Flag set" from the list, due today with a reminder, arms it on OK; renamed in the editor, the contact's reminder carries its new name; "Flag set", Clear ends it and takes her off the calendar. */
    @Test
    public void contactIsFlaggedFromTheList() {
        // Sets a flag with a due date and reminder from the list's context menu, then checks the
        // armed alarm time. It renames the contact and checks the reminder and calendar titles,
        // then clears the flag and checks that nothing is left.
        VCContactpad pad = openContacts();
        addContact(pad);
        pad.selectedRowId = rowId("Ada");
        pad.onContextItemSelected(new RoboMenuItem(13));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        ContactFlag flag = Robolectric.buildActivity(ContactFlag.class, request).setup().get();
        flag.flagEdit.setText("Call back");
        // Only the positive button is pressed, so the due date stays at the picker's initial day.
        tap(flag.dueDateView); // the picker opens on today
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar at = Calendar.getInstance();
        // Five minutes ahead keeps the reminder in the future; the date picker below is set from
        // the same instant, so a rollover past midnight is followed.
        at.add(Calendar.MINUTE, 5); // can be tomorrow
        tap(flag.reminderCheck); // asks the reminder's date
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reminder time has its own picker, opened from reminderTimeView after the date is
        // set.
        tap(flag.reminderTimeView);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        button(flag.getWindow().getDecorView(), flag.getString(R.string.ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(flag).getResultCode());
        Contact c = stored("Ada");
        assertEquals("2", c.flagStatus);
        assertEquals("Call back", c.flagRequest);
        // The reminder alarms are rebuilt before they are read.
        runReminderRebuilds();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The time picker sets only hour and minute, so the expected trigger drops seconds and
        // milliseconds. Example: a chosen instant of 14:32:47.123 plus 5 minutes is 14:37:47.123,
        // and 14:37:00.000 is expected.
        assertEquals(at.getTimeInMillis(), alarmFor(AlarmReceiver.class).triggerAtTime);

        giveLastName(pad, "Ada", "Byron");
        runReminderRebuilds();
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        ArrayList<NotificationRecord> reminders = new ArrayList<>();
        // Loads the stored reminders, passing true, into the list; the first one must carry the
        // contact's new full name.
        db.loadNotifications(reminders, true);
        db.close();
        assertEquals("Ada Byron", reminders.get(0).title); // as the reminder widget and the ring show it
        // A fresh month view on today is opened, and the renamed contact must be among its titles.
        assertTrue(shown(calendarMonth()).contains("Ada Byron"));

        // selectedRowId still holds Ada's id from above, so the item acts on her again.
        pad.onContextItemSelected(new RoboMenuItem(13)); // "Flag set" again, Clear
        flag = Robolectric.buildActivity(ContactFlag.class, shadowOf(pad).getNextStartedActivityForResult().intent).setup().get();
        button(flag.getWindow().getDecorView(), flag.getString(R.string.clear)).performClick();
        runReminderRebuilds();
        // After Clear, reminderSet is stored as the string "False".
        assertEquals("False", stored("Ada").reminderSet);
        reminders.clear();
        db.open();
        db.loadNotifications(reminders, true);
        db.close();
        assertTrue(reminders.toString(), reminders.isEmpty()); // nothing waits to ring, be listed or armed
        // After Clear and the rebuild, the month view on today must no longer show her.
        assertFalse(shown(calendarMonth()).contains("Ada Byron"));
    }

    /** The contact's editor opened from its detail (menu Edit), a last name typed, saved. */
    private void giveLastName(VCContactpad pad, String first, String last) {
        VCContactdetail detail = openDetail(pad, first);
        // Action 6 is the detail's Edit.
        detail.handleMenuAction(6);
        ContactEdit edit = start(ContactEdit.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        type(edit, "LastName", last);
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
    }

    /** A field reached with the keyboard's Next, not touched, still gets saved. */
    @Test
    public void fieldReachedByKeyboardIsSaved() {
        VCContactpad pad = openContacts();
        tap(pad.findViewById(R.id.search_contact_index_add));
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, request).setup().get();
        idle();
        type(edit, "FirstName", "Grace");
        // The last-name field is given focus and text without the touch that type sends, the way
        // the keyboard's Next reaches it.
        EditText last = find(edit.getWindow().getDecorView(), EditText.class, "LastName");
        last.requestFocus();
        last.setText("Hopper");
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        assertEquals("Hopper", stored("Grace").lastName);
    }

    /** A file added to a stored contact in its detail screen is written to the row. */
    @Test
    public void attachmentAddedInTheDetailIsStored() throws Exception {
        // A file in the cache directory is attached to the stored contact from its detail screen.
        // The test then polls the row until att_files names the file.
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        java.io.File file = new java.io.File(app.getCacheDir(), "card.txt");
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        detail.addAttachment(file.getPath(), false);
        // Read into a local before the lambda, which can only capture effectively final values.
        long id = rowId("Ada");
        waitFor(() -> {
            // Each poll opens and closes its own TaskDatabase, so every check reads the row
            // afresh.
            TaskDatabase db = new TaskDatabase(app);
            db.open();
            String files = db.getColumnString("contacts", id, "att_files");
            db.close();
            return files != null && files.contains("card.txt");
        });
    }

    @Test
    public void phoneContactsAreImportedFromTheList() {
        // Registers PhoneStore under the contacts authority, so the import reads the rows that
        // addPhoneContact inserts.
        Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
        addPhoneContact();
        VCContactpad pad = openContacts();
        // Menu action 16 asks for confirmation, and its positive button starts the import.
        pad.onMenuAction(16);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The imported contact is found by FullName, first and last name joined by a space;
        // firstId gives -1 until it exists.
        waitFor(() -> rowIdByName("Charles Babbage") > 0);
        settle(pad);
        // No contact is added in this test, so exactly one listed row means only the imported one.
        assertEquals(1, listed(pad).size());
        assertTrue(listed(pad).toString(), listed(pad).toString().contains("Babbage"));
        // The detail is opened by row id, since the lookup by first name is not used here.
        VCContactdetail detail = openDetail(pad, rowIdByName("Charles Babbage"));
        String shown = text(detail.getWindow().getDecorView());
        for (String value : new String[] {"Charles Babbage", "5550001", "charles@example.org", "1 Dorset St"})
            assertTrue(value + " not in " + shown, shown.contains(value));
    }

    @Test
    public void scheduledImportRunsWhileTheScreenIsOff() {
        Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
        addPhoneContact();
        // With the screen reported as off, the service is expected to run the import now.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // startCommand with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(ImportServiceContacts.class).create().startCommand(0, 1);
        waitFor(() -> rowIdByName("Charles Babbage") > 0);
    }

    /** With the screen on the import waits: it sets its alarm again for later and starts nothing now. */
    @Test
    public void importWithTheScreenOnWaitsForLater() {
        // With the screen on, both import services must stop themselves, start no other service
        // and leave an alarm set after the moment they ran.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        for (Class<? extends android.app.Service> type : java.util.Arrays.asList(ImportServiceContacts.class, ImportServiceEvents.class)) {
            // Taken before each service starts, so a rescheduled alarm must lie strictly later
            // than this time.
            long now = System.currentTimeMillis();
            assertTrue(shadowOf(Robolectric.buildService(type).create().startCommand(0, 1).get()).isStoppedBySelf());
            assertEquals(null, shadowOf(app).getNextStartedService());
            assertTrue(alarmFor(type).getTriggerAtMs() > now);
        }
    }

    /**
     * "Update on change" chosen in the contact and calendar sync settings starts the observers; a contact and an
     * all-day event then added on the phone come in with their fields when the alarm that the change sets goes off.
     */
    @Test
    public void updateOnChangeImportsWhatIsAddedOnThePhone() {
        // PhoneStore is set up once for each authority, so contacts and calendar rows go to the
        // provider registered for their URI.
        Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneStore.class, CalendarContract.AUTHORITY);
        VCMain main = startScreen(-1, VCMain.class);
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_synccontact));
        // Picks Update on change for contacts, then the same radio id on the calendar sync screen.
        tap(start(SettingsSync.class, startedForResult(settings, SettingsSync.class).intent).findViewById(R.id.rb_contact_import_update));
        tap(settings.findViewById(R.id.set_tv_synccalendar));
        tap(start(SettingsSyncEvent.class, startedForResult(settings, SettingsSyncEvent.class).intent).findViewById(R.id.rb_contact_import_update));
        Intent listeners = null;
        // Drains every service started so far and keeps the last one whose class is
        // VCContentObserver.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(VCContentObserver.class.getName())) listeners = i;
        assertNotNull("no observers started", listeners);
        VCContentObserver observer = Robolectric.buildService(VCContentObserver.class, listeners).create().startCommand(0, 1).get();
        // The existing comment marks receiver as the sign that the observers are registered;
        // changes made before that would go unseen.
        waitFor(() -> observer.receiver != null); // set once the observers are registered

        // Each insert into PhoneStore calls notifyChange, which the registered observers receive.
        addPhoneContact();
        Calendar day = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DAY_OF_YEAR, 3);
        // Three days ahead at UTC midnight, with milliseconds cleared below, as the phone's
        // calendar stores an all-day event.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        ContentValues event = new ContentValues();
        event.put("title", "Difference engine demo");
        event.put("dtstart", day.getTimeInMillis());
        // An all-day event ends exactly one day later: 86400000 ms is 24 × 60 × 60 × 1000.
        event.put("dtend", day.getTimeInMillis() + 86400000L);
        event.put("allDay", 1);
        event.put("eventLocation", "Royal Society");
        event.put("description", "bring the cogs");
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

        // The screen is turned off so that the imports run now instead of setting their alarm
        // again.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        for (int run = 0; run < 2; run++) {
            for (Class<? extends android.app.Service> type : java.util.Arrays.asList(ImportServiceContacts.class, ImportServiceEvents.class)) {
                // Each pass finds the current alarm for the service, starts the service with the
                // intent that the alarm holds and waits until it stops itself. Two passes with
                // counts of one show the second import adds no copies.
                android.app.Service service = Robolectric.buildService(type, shadowOf(alarmFor(type).operation).getSavedIntent()).create().startCommand(0, 1).get();
                waitFor(() -> shadowOf(service).isStoppedBySelf());
            }
        }
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        assertEquals(1, db.countWhere("contacts", "FullName=?", "Charles Babbage"));
        assertEquals(1, db.countWhere("events", "title=?", "Difference engine demo"));
        long id = db.firstId("events", "title=?", "Difference engine demo");
        db.close();
        Contact c = stored("Charles");
        // Mobile number, first e-mail and home street come from the Phone, Email and
        // StructuredPostal rows of addPhoneContact.
        assertEquals("5550001 charles@example.org 1 Dorset St", c.mobilePhone + " " + c.email1Address + " " + c.homeStreet);
        assertEquals("True", Screens.stored("events", id, "alldayevent"));
        // The stored start is the date key of the UTC day followed by 0000.
        assertEquals(AppUtils.formatDateKey(day) + "0000", Screens.stored("events", id, "start"));
        assertEquals("Royal Society", Screens.stored("events", id, "location"));
        assertEquals("bring the cogs", Screens.stored("events", id, "body"));
    }

    /** The sync category, the group sync and the phone account chosen in the contact sync settings show again when they reopen. */
    @Test
    public void contactSyncChoicesShowAgainWhenTheSettingsReopen() {
        // The permissions are granted up front so that creating the test contact goes ahead
        // instead of asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.READ_SMS);
        VCMain main = startScreen(-1, VCMain.class);
        addCategory(main, "Family");
        tapTile(main, R.string.settings_name);
        VCSettings settings = start(VCSettings.class, startedForResult(main, VCSettings.class).intent);
        tap(settings.findViewById(R.id.set_tv_synccontact));
        Intent request = startedForResult(settings, SettingsSync.class).intent;
        SettingsSync sync = start(SettingsSync.class, request);
        tap(sync.findViewById(R.id.tv_contact_syncSelectedCat));
        Intent pick = startedForResult(sync, VCCategorize.class).intent;
        VCCategorize categorize = start(VCCategorize.class, pick);
        for (int i = 0; i < categorize.categoryTable.getChildCount(); i++)
            if (text(categorize.categoryTable.getChildAt(i)).contains("Family")) categorize.categoryTable.getChildAt(i).performClick();
        tap(categorize.findViewById(R.id.btn_categorize_ok));
        shadowOf(sync).receiveResult(pick, shadowOf(categorize).getResultCode(), shadowOf(categorize).getResultIntent());
        tap(sync.findViewById(R.id.chk_contact_syncGroup));
        tap(sync.findViewById(R.id.ll_contact_account));
        // Item 1 of the account dialog is the choice that the reopened screen shows as
        // R.string.sync_to_mobile_empty_account.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // any account
        tap(sync.findViewById(R.id.tv_create_test)); // permissions granted: the test contact is made and named
        // The result dialog names the created test contact.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("VCO TEST"));

        // A new SettingsSync built from the same request must show the category, the checkbox and
        // the account chosen before.
        SettingsSync reopened = start(SettingsSync.class, request);
        assertEquals("Family", ((TextView) reopened.findViewById(R.id.tv_contact_syncSelectedCat)).getText().toString());
        assertTrue(((android.widget.CheckBox) reopened.findViewById(R.id.chk_contact_syncGroup)).isChecked());
        assertEquals(app.getString(R.string.sync_to_mobile_empty_account), reopened.contactAccountText.getText().toString());
    }

    /** A note created from the contact's links menu is linked to it, and mails from the note reach it. */
    @Test
    public void contactIsLinkedToANoteAndMailedFromIt() {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        // editLinks opens a dialog whose item 1 creates a note linked to the contact.
        detail.editLinks();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        Intent noteRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        VCNotedetail note = Robolectric.buildActivity(VCNotedetail.class, noteRequest).setup().get();
        idle();
        note.bodyEditText.setText("Analytical engine");
        // Action 4 saves the note and finishes its screen.
        note.handleMenuAction(4);
        waitFor(note::isFinishing);

        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // The note is looked up by a title equal to the typed body, which the test expects the
        // saved note to take.
        long noteId = db.firstId("notes", "title=?", "Analytical engine");
        db.close();
        assertTrue(noteId > 0);
        // VCLinkContacts is started by hand for that note, with ITEM_TYPE 3, ACTION "E" and a
        // body; it must load Ada as the linked contact before send.
        Intent request = new Intent(app, VCLinkContacts.class).putExtra("ITEM_TYPE", 3).putExtra("ROWID", noteId)
                .putExtra("ACTION", "E").putExtra("BODY", "See you");
        VCLinkContacts links = Robolectric.buildActivity(VCLinkContacts.class, request).setup().get();
        waitFor(() -> !links.contacts.isEmpty());
        links.sendButton.performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the linked contact's first address.
        assertEquals("ada@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Two contacts created from Ada's links menu are listed on Ada's SMS screen and texted from it. */
    @Test
    public void linkedContactIsTextedFromTheSmsScreen() {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        for (String name : new String[] {"Charles", "Grace"}) {
            detail.editLinks();
            // Item 4 of the links dialog opens the editor for a new contact linked to Ada; the
            // result is handed back so the detail sees each link.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
            idle();
            Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
            ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, request).setup().get();
            idle();
            type(edit, "FirstName", name);
            type(edit, "MobileTelephoneNumber", name.equals("Charles") ? "5550001" : "5550002");
            tap(edit.header.getLeftButton());
            waitFor(edit::isFinishing);
            shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            idle();
        }

        detail.handleMenuAction(15);
        ContactSMS sms = Robolectric.buildActivity(ContactSMS.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        idle();
        sms.showSendMenu();
        // Item 3 of the send menu opens VCLinkContacts for the linked contacts.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        VCLinkContacts links = Robolectric.buildActivity(VCLinkContacts.class, shadowOf(sms).getNextStartedActivityForResult().intent).setup().get();
        // The list view and its adapter are filled only after a load, so the test waits for both
        // rows.
        waitFor(() -> links.listView != null && links.listView.getAdapter().getCount() == 2);
        idle();
        // both rows show, and the SMS screen offers no e-mail choice
        assertTrue(text(links.listView), text(links.listView).contains("Charles (5550001)") && text(links.listView).contains("Grace (5550002)"));
        assertFalse(links.findViewById(R.id.tv_emailType).isShown());
        tap(links.sendButton);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The send addresses both numbers in one smsto URI, comma-separated in list order.
        assertEquals("smsto:5550001,5550002", sent.getDataString());
    }

    /** A change in the phone's calendar, seen by the program's observer, starts the import of its events. */
    @Test
    public void phoneCalendarEventsAreImportedWhenTheCalendarChanges() {
        Robolectric.setupContentProvider(PhoneStore.class, CalendarContract.AUTHORITY);
        // The event starts one day ahead and lasts one hour (3600000 ms).
        long begin = System.currentTimeMillis() + 86400000L;
        ContentValues event = new ContentValues();
        event.put("title", "Difference engine demo");
        event.put("dtstart", begin);
        event.put("dtend", begin + 3600000L);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // Turns on showing the phone's calendar before the observer starts.
        AppSettings.setDisplayAndroidCalendar(app, true);
        VCContentObserver observer = Robolectric.buildService(VCContentObserver.class).create().startCommand(0, 1).get();
        waitFor(() -> observer.receiver != null); // set once the observers are registered
        // The change notice makes the observer set an alarm for ImportServiceEvents, and the
        // intent held by that alarm starts the import below.
        app.getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
        Intent start = shadowOf(alarmFor(ImportServiceEvents.class).operation).getSavedIntent();
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        Robolectric.buildService(ImportServiceEvents.class, start).create().startCommand(0, 1);
        TaskDatabase db = new TaskDatabase(app);
        // This connection stays open across the waits and the count, and is closed once at the
        // end.
        db.open();
        waitFor(() -> db.firstId("events", "title=?", "Difference engine demo") > 0);
        // a second change imports the same event again, which is not added twice
        ImportServiceEvents again = Robolectric.buildService(ImportServiceEvents.class, start).create().startCommand(0, 2).get();
        waitFor(() -> shadowOf(again).isStoppedBySelf());
        assertEquals(1, db.countWhere("events", "title=?", "Difference engine demo"));
        db.close();
    }

    /** The contact's own Calls and Messages tabs list the phone's calls and texts with the contact's number, and only those. */
    @Test
    public void contactsCallsAndMessagesTabsListThatNumbersOnly() {
        Robolectric.setupContentProvider(PhoneStore.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneStore.class, "sms");
        // The first number is Ada's mobile with a +1 prefix and the second is none of hers, so
        // each tab must list exactly one row, the matching one.
        String[][] phone = {{"+15551234", "Be there at noon"}, {"5550000", "Wrong number"}};
        for (String[] row : phone) {
            ContentValues call = new ContentValues();
            call.put("number", row[0]); call.put("date", System.currentTimeMillis()); call.put("duration", "60"); call.put("type", "1");
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
            ContentValues sms = new ContentValues();
            sms.put("address", row[0]); sms.put("date", System.currentTimeMillis()); sms.put("type", "1"); sms.put("body", row[1]);
            app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        }
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        // Child 1 of the detail's tab bar opens the calls history.
        tap(((ViewGroup) detail.findViewById(R.id.ll_tab)).getChildAt(1));
        ArrayList<String> calls = rowTexts(detail.findViewById(R.id.contact_tel_ll_history));
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).contains("+15551234"));
        // Child 2 of the history tab bar switches the same history list to messages.
        tap(((ViewGroup) detail.findViewById(R.id.ll_tab_hist)).getChildAt(2));
        ArrayList<String> texts = rowTexts(detail.findViewById(R.id.contact_tel_ll_history));
        assertTrue(texts.toString(), texts.size() == 1 && texts.get(0).contains("Be there at noon"));
    }

    /** The phone's contact and calendar stores: tables that the program reads, and observers told of each change. */
    public static class PhoneStore extends ContentProvider {
        /**
         * An in-memory SQLite database created in onCreate; each provider instance holds its own
         * tables.
         */
        private android.database.sqlite.SQLiteDatabase db;
        @Override public boolean onCreate() {
            // create(null) opens a database with no file, which is gone once it is closed.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            // Only the columns that the program and addPhoneContact use; raw contacts default to
            // version 1 and not deleted.
            db.execSQL("create table raw_contacts (_id integer primary key, account_name, version default 1, deleted default 0)");
            db.execSQL("create table data (_id integer primary key, raw_contact_id, contact_id, mimetype, data1, data2, data3, data4,"
                    + " data5, data6, data7, data8, data9, data10, data15)");
            db.execSQL("create table events (_id integer primary key, title, dtstart integer, dtend integer, allDay integer default 0, eventLocation, description)");
            db.execSQL("create table calls (_id integer primary key, number, date integer, duration, type, name)");
            db.execSQL("create table sms (_id integer primary key, address, date integer, type, body)");
            return true;
        }
        /** content://sms has no path: its table is its authority. */
        private static java.util.List<String> path(Uri uri) {
            return uri.getPathSegments().isEmpty() ? java.util.Collections.singletonList(uri.getAuthority()) : uri.getPathSegments();
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            java.util.List<String> path = path(uri);
            // The first path segment names the table, except for calendar instances.
            if (!path.get(0).equals("instances")) return db.query(path.get(0), projection, selection, args, null, null, order);
            // instances/when/begin/end: the events that overlap that time
            return db.rawQuery("select _id as event_id, title, dtstart as begin, dtend as end, allDay from events where dtstart<? and dtend>?"
                    + (selection == null ? "" : " and " + selection), selection == null ? new String[] {path.get(3), path.get(2)}
                    : new String[] {path.get(3), path.get(2), args[0]});
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            String table = path(uri).get(0);
            // Each data row gets contact_id equal to its raw_contact_id, so every raw contact
            // counts as its own contact.
            if (table.equals("data")) values.put("contact_id", values.getAsLong("raw_contact_id"));
            long id = db.insert(table, "_id", values);
            // Observers of the URI are told of every insert, which is what VCContentObserver
            // listens for.
            getContext().getContentResolver().notifyChange(uri, null);
            // The new row id is appended to the URI; addPhoneContact reads it back with parseId.
            return android.content.ContentUris.withAppendedId(uri, id);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Adds Charles Babbage to the phone's store as its Contacts app does: a raw contact, then his name, mobile, e-mail and home address rows. */
    private void addPhoneContact() {
        // The raw contact row is made first with no values, and its id ties the data rows to it.
        long raw = android.content.ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // Uses the well-known ContactsContract columns: for names data2 is the given name and
        // data3 the family name. For phone and e-mail rows data1 is the value and data2 the type,
        // 2 being mobile and 1 home. For addresses data4 is the street and data2 type 1 is home.
        Object[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Charles", "data3", "Babbage"},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "5550001", "data2", 2},
                {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "charles@example.org", "data2", 1},
                {ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data4", "1 Dorset St", "data2", 1}};
        for (Object[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", raw);
            v.put("mimetype", (String) row[0]);
            // Values go in as strings, so the type 2 becomes "2".
            v.put((String) row[1], row[2].toString());
            v.put((String) row[3], row[4].toString());
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** The alarm set to start that service. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        // Scans every scheduled alarm and returns the first whose saved intent targets the given
        // class.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent started = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (started != null && started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) return alarm;
        }
        // Fails the test with the service name when no alarm starts it.
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    private long rowIdByName(String fullName) {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // FullName is first and last name joined by a space; firstId gives -1 when nothing
        // matches.
        long id = db.firstId("contacts", "FullName=?", fullName);
        db.close();
        return id;
    }

    /** A file attached while the contact is edited is written with it. */
    @Test
    public void attachmentAddedInTheEditorIsStored() throws Exception {
        VCContactpad pad = openContacts();
        addContact(pad);
        VCContactdetail detail = openDetail(pad, "Ada");
        detail.handleMenuAction(6);
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, request).setup().get();
        idle();
        java.io.File file = new java.io.File(app.getCacheDir(), "card.txt");
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        // Attached while editing and saved by the header button, so att_files must hold the file
        // once the editor finishes.
        edit.addAttachment(file.getPath(), false);
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        String files = db.getColumnString("contacts", rowId("Ada"), "att_files");
        db.close();
        assertTrue(String.valueOf(files), files != null && files.contains("card.txt"));
    }



    private VCContactpad openContacts() {
        // A default start of 2 opens VCContactpad in phone mode.
        return startScreen(2, VCContactpad.class);
    }

    /** Starts the program as the launcher does, with that default start screen; returns the screen it opens. */
    private <T extends Activity> T startScreen(int defaultStart, Class<T> type) {
        // commit writes synchronously, so StartApp reads the new start value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DEFAULT_START", defaultStart).commit();
        // A launcher intent makes StartApp start the way a tap on the app icon does.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartApp.class.getName());
        Robolectric.buildActivity(StartApp.class, launch).setup();
        // nextStarted takes the activity StartApp started, and start builds it.
        return start(type, nextStarted(type));
    }

    /** The texts of the rows that the lists under this view give. */
    private static ArrayList<String> rowTexts(View view) {
        ArrayList<String> rows = new ArrayList<>();
        // An AdapterView with an adapter is read through getView for every position, so off-screen
        // rows count too, and its own children are not walked again. Other groups are searched
        // child by child for nested lists.
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            Adapter a = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; i < a.getCount(); i++) rows.add(text(a.getView(i, null, (ViewGroup) view)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
        }
        return rows;
    }

    /** Presses the pad's add button, types a contact with two numbers, an e-mail and a birthday, saves. */
    private void addContact(VCContactpad pad) {
        tap(pad.findViewById(R.id.search_contact_index_add));
        // Kept in editorRequest, so the editor's result can be delivered to the pad under the same
        // request.
        editorRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(ContactEdit.class.getName(), editorRequest.getComponent().getClassName());
        ContactEdit edit = Robolectric.buildActivity(ContactEdit.class, editorRequest).setup().get();
        idle();
        type(edit, "FirstName", "Ada");
        type(edit, "LastName", "Lovelace");
        type(edit, "MobileTelephoneNumber", "5551234");
        type(edit, "BusinessTelephoneNumber", "5559876");
        type(edit, "Email1Address", "ada@example.org");
        type(edit, "HomeAddressStreet", "12 Baker St");
        type(edit, "HomeAddressCity", "London");
        // The detail section is opened before the Birthday field, which is found by its tag
        // afterwards.
        tap(edit.findViewById(R.id.contact_edit_ll_detail_title));
        idle();
        tap(find(edit.getWindow().getDecorView(), TextView.class, "Birthday"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 11 is December, so the birthday is 10 December 1980.
        picker.updateDate(1980, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(edit.header.getLeftButton());
        waitFor(edit::isFinishing);
        // The editor's result is handed to the pad by hand, and settle lets the list reload.
        shadowOf(pad).receiveResult(editorRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(pad);
    }

    /** Touches the field as a user does before typing, then types into it. */
    private static void type(Activity screen, String field, String value) {
        EditText edit = find(screen.getWindow().getDecorView(), EditText.class, field);
        // find returns null when no EditText carries that tag, so the message names the missing
        // field.
        assertNotNull(field, edit);
        // A down event at (1, 1) with down and event times 0 touches the field first.
        // fieldReachedByKeyboardIsSaved checks that skipping it still saves.
        edit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        edit.setText(value);
    }

    private VCContactdetail openDetail(VCContactpad pad, String firstName) {
        return openDetail(pad, rowId(firstName));
    }

    private VCContactdetail openDetail(VCContactpad pad, long id) {
        // onRecordSelected starts the detail for a result, and that request is kept in
        // detailRequest.
        pad.onRecordSelected(id);
        detailRequest = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(VCContactdetail.class.getName(), detailRequest.getComponent().getClassName());
        VCContactdetail detail = Robolectric.buildActivity(VCContactdetail.class, detailRequest).setup().get();
        idle();
        return detail;
    }

    private long rowId(String firstName) {
        TaskDatabase db = new TaskDatabase(app);
        db.open();
        // The first row with that first name; -1 when there is none, as after a delete.
        long id = db.firstId("contacts", "FirstName=?", firstName);
        db.close();
        return id;
    }

    private Contact stored(String firstName) {
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        // The contact is read with the same first-name lookup, passing false as getContact's
        // second argument.
        Contact c = db.getContact(rowId(firstName), false);
        db.close();
        return c;
    }

    /** The text of every row the pad's list adapter gives. */
    private static ArrayList<String> listed(VCContactpad pad) {
        ArrayList<String> rows = new ArrayList<>();
        // Both the flat list and the grouped list are read through their adapters, so rows in
        // collapsed groups are included.
        if (pad.listView != null && pad.listView.getAdapter() != null) {
            Adapter a = pad.listView.getAdapter();
            for (int i = 0; i < a.getCount(); i++) rows.add(text(a.getView(i, null, pad.listView)));
        }
        if (pad.expandableList != null && pad.expandableList.getExpandableListAdapter() != null) {
            ExpandableListAdapter a = pad.expandableList.getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++)
                for (int c = 0; c < a.getChildrenCount(g); c++)
                    rows.add(text(a.getChildView(g, c, false, null, pad.expandableList)));
        }
        return rows;
    }

    /** The tap areas of the detail's row for a value: the main action first, then the second. */
    private static ArrayList<View> rows(View view, String value) {
        ArrayList<View> found = new ArrayList<>();
        // Walks the tree parent before children, so matches come in the detail's layout order; the
        // javadoc takes the first as the main action.
        if (view instanceof android.widget.LinearLayout && value.equals(view.getTag())) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(rows(group.getChildAt(i), value));
        }
        return found;
    }

    private static View button(View view, String label) {
        // Depth-first search for the first Button whose text equals the label exactly; null when
        // none.
        if (view instanceof android.widget.Button && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = button(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of that type whose tag is the given value. */
    private static <T extends View> T find(View view, Class<T> type, Object tag) {
        // Depth-first and parent before children; the tag is compared with equals, so it must not
        // be null.
        if (type.isInstance(view) && tag.equals(view.getTag())) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Every TextView, Buttons and EditTexts included, adds its text and a newline in tree
        // order; views are read whatever their visibility.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void settle(VCContactpad pad) {
        // Always runs the full three seconds: the looper is idled about every 50 ms while
        // background work gets real time.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Adds a category on the screen VCMain's Categories tile opens. */
    private void addCategory(VCMain main, String name) {
        tapTile(main, R.string.category_name);
        VCCategory categories = start(VCCategory.class, startedForResult(main, VCCategory.class).intent);
        // The insert menu item puts the screen in the state where the name field can be filled.
        chooseMenu(categories.headerBar, R.string.menu_insert);
        ((EditText) categories.findViewById(R.id.categoryname)).setText(name);
        tap(headerButton(categories.headerBar, R.drawable.ic_save32));
        // mode 2 is awaited as the sign that the save has finished.
        waitFor(() -> categories.mode == 2);
    }

    /** Importing the phone's events from the tablet screen's menu reports how many were created. */
    @Test
    public void tabletImportOfPhoneEventsReportsTheCreatedCount() {
        Robolectric.setupContentProvider(PhoneStore.class, CalendarContract.AUTHORITY);
        ContentValues event = new ContentValues();
        event.put("title", "Difference engine demo");
        event.put("dtstart", System.currentTimeMillis() + 86400000L);
        // Ends 90000000 ms after now, one hour after the start one day ahead.
        event.put("dtend", System.currentTimeMillis() + 90000000L);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        AppSettings.setUserTabMode(app, true);
        MainTabActivity tab = startScreen(2, MainTabActivity.class);
        // The import is started from the tablet screen's options menu.
        tab.onOptionsItemSelected(new RoboMenuItem(MainTabActivity.MENU_IMPORT));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // events, then Yes
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The summary dialog appears once the import finishes, so the test polls for its title.
        waitFor(() -> "Import Completed".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle()));
        String summary = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // The first line of the summary counts the one event inserted above as created.
        assertTrue(summary, summary.startsWith("Events(created):1\n"));
    }
}
