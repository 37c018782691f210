package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tablet mode and the reminder chain: StartApp in tablet mode opens MainTabActivity with its task
 * list; a task reminder that is due fires through the alarm, shows its notification, appears in
 * the reminder list, opens its item, is snoozed and dismissed, comes back by itself after the auto snooze set in Settings unless it was dealt with, and is deleted only once confirmed; a note opens in the notes pane; a
 * contact edited from its pane stays there, and a long one scrolls there to its last field; a tapped tab shows its own list and no other tab's item.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletRemindersTest {

	@Before
	public void freshDatabase() {
		// The shared connection would still point at the previous test's database file.
		TaskDatabase.closeShared();
		AppSettings.resetCachedValues();
		AppSettings.setUserTabMode(app(), false); // its cache outlives resetCachedValues; a fresh start opens the start screen
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private long addTaskWithReminder(String title, Calendar when) {
		TaskDatabase db = new TaskDatabase(app());
		db.open();
		TaskItem t = new TaskItem();
		t.subject = title;
		t.status = "olTaskNotStarted";
		t.reminderSet = "True";
		t.reminderTime = AppUtils.formatDateTimeNoSeconds(when);
		t.setDueDate(AppUtils.formatDateKey(when));
		long id = db.addTask(t, -1, null, 0, null);
		db.close();
		return id;
	}

	private ArrayList<NotificationRecord> storedReminders() {
		TaskDatabase db = new TaskDatabase(app());
		db.open();
		ArrayList<NotificationRecord> list = new ArrayList<NotificationRecord>();
		db.loadNotifications(list, true);
		db.close();
		return list;
	}

	private void waitForList(VCNotificationpad pad) throws InterruptedException {
		for (int i = 0; i < 50 && (pad.adapter == null || pad.fillThread.isAlive()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainTabActivity openTablet() {
		AppSettings.setUserTabMode(app(), true);
		Robolectric.buildActivity(StartApp.class).setup();
		return Robolectric.buildActivity(MainTabActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Taps the tablet bar's tab: 0 notes, 1 tasks, 2 contacts. */
	private static void tapTab(MainTabActivity tab, int index) {
		ViewGroup root = (ViewGroup) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
		Screens.tap(((ViewGroup) root.getChildAt(0)).getChildAt(index));
	}

	/** Opens the note "Rent" from the tablet's notes tab. */
	private MainTabActivity openNoteInTablet() {
		new ContactDatabase(app()).insertNote("Rent", "Rent\ndue on the first", "", -1, null, null, 0, null, null);
		addTaskWithReminder("Call the bank", Calendar.getInstance());
		MainTabActivity tab = openTablet();
		tapTab(tab, 0);
		Screens.waitFor(() -> tab.notesTitles.listView != null && tab.notesTitles.listView.getChildCount() == 1);
		Screens.tap(tab.notesTitles.listView.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Screens.text(tab.getWindow().getDecorView()).contains("due on the first"));
		return tab;
	}

	/** The tablet's Contacts tab with "Ada", made with the bar's Create, shown in the pane. */
	private MainTabActivity adaInTheContactPane() {
		MainTabActivity tab = openTablet();
		tapTab(tab, 2);
		Screens.waitFor(() -> tab.contactListView.getView() != null);
		assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_NEW));
		saveContact(tab, "FirstName", "Ada");
		Screens.waitFor(() -> tab.contactsFragment.getView() != null && Screens.text(tab.contactsFragment.getView()).contains("Ada"));
		return tab;
	}

	/** Types into ContactEdit's fields (field, value, ...) and saves; the editor's result goes back to the tablet. */
	private static void saveContact(MainTabActivity tab, String... typed) {
		Intent request = Screens.startedForResult(tab, ContactEdit.class).intent;
		ContactEdit edit = Screens.start(ContactEdit.class, request);
		for (int f = 0; f < typed.length; f += 2) {
			ViewGroup row = edit.getWindow().getDecorView().findViewWithTag(typed[f]);
			for (int i = 0; i < row.getChildCount(); i++)
				if (row.getChildAt(i) instanceof EditText) ((EditText) row.getChildAt(i)).setText(typed[f + 1]);
		}
		Screens.tap(edit.header.getLeftButton());
		Screens.waitFor(edit::isFinishing);
		shadowOf(tab).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Screens.idle();
	}

	@Test
	public void tabletModeOpensTheTabScreenWithTheTaskList() {
		AppSettings.setUserTabMode(app(), true);
		Robolectric.buildActivity(StartApp.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(tab.tasksTitles);
		assertTrue(tab.tasksTitles.isAdded());
		assertNotNull(tab.tasksTitles.getView());

		// A row click shows the item in the content pane.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 2);
		long taskId = addTaskWithReminder("Renew the passport", later);
		WidgetHelper.updateContent(tab, taskId, MainTabActivity.TAB_TASKS, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.tasksFragment.isAdded());
		assertEquals(taskId, tab.tasksFragment.taskId);

		// The other tabs host their own lists.
		tab.showTab(-1L, MainTabActivity.TAB_CONTACTS, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.contactListView.isAdded());
		tab.showTab(-1L, MainTabActivity.TAB_NOTES, false, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.notesTitles.isAdded());
	}

	/** A categorized note tapped in the tablet's notes list shows in the pane in view mode, with its date and category readable on the pane's bar. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void noteTappedInTheTabletListShowsReadablyInThePane() {
		new TaskDatabase(app()).insertCategory("Work", "olcategorycolorgreen", null);
		new ContactDatabase(app()).insertNote("Rent", "Rent\ndue on the first", "Work", -1, null, null, 0, null, null);
		MainTabActivity tab = openTablet();
		tapTab(tab, 0);
		Screens.waitFor(() -> tab.notesTitles.listView != null && tab.notesTitles.listView.getChildCount() == 1);
		Screens.tap(tab.notesTitles.listView.getChildAt(0));
		Screens.idle();
		assertTrue(tab.findViewById(R.id.note_edit_view_frame).isShown() && !tab.findViewById(R.id.note_edit_edit_frame).isShown());
		ViewGroup header = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.note_edit_ll_view_bar)).getChildAt(0);
		assertTrue(Screens.text(header), Screens.text(header).contains("Work"));
		int back = ((GradientDrawable) header.getBackground().getCurrent()).getColor().getDefaultColor();
		float text = Color.luminance(((TextView) header.getChildAt(0)).getCurrentTextColor()), page = Color.luminance(back);
		assertTrue("contrast", (Math.max(text, page) + 0.05f) / (Math.min(text, page) + 0.05f) >= 4.5f);
	}

	/** In tablet mode the bar's Create opens the note editor and the saved note is listed; Edit opens the note of the pane in the editor. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void noteCreatedAndEditedFromTheTabletBar() {
		MainTabActivity tab = openTablet();
		tapTab(tab, 0);
		Screens.waitFor(() -> tab.notesTitles.listView != null);
		assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_NEW));
		Intent create = Screens.startedForResult(tab, VCNotedetail.class).intent;
		VCNotedetail note = Screens.start(VCNotedetail.class, create);
		note.bodyEditText.setText("Rent\ndue on the first");
		Screens.tap(Screens.headerButton(note.headerBar, R.drawable.ic_save32));
		Screens.waitFor(note::isFinishing);
		shadowOf(tab).receiveResult(create, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		Screens.waitFor(() -> tab.notesTitles.listView.getChildCount() == 1);
		assertTrue(Screens.text(tab.notesTitles.listView).contains("Rent"));

		assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_EDIT));
		VCNotedetail edit = Screens.start(VCNotedetail.class, Screens.startedForResult(tab, VCNotedetail.class).intent);
		assertEquals("Rent\ndue on the first", edit.bodyEditText.getText().toString());
	}

	/** A contact made from the tablet bar and then edited there shows, edited, in the pane after the save. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void contactEditedFromTheTabletBarStaysInThePane() {
		MainTabActivity tab = adaInTheContactPane();
		assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_EDIT));
		saveContact(tab, "LastName", "Lovelace");
		assertTrue(Screens.text(tab.contactsFragment.getView()).contains("Lovelace"));
	}

	/** A contact typed in with many fields scrolls in the pane to its last field, the nickname. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void longContactScrollsToItsLastFieldInThePane() {
		MainTabActivity tab = openTablet();
		tapTab(tab, 2);
		Screens.waitFor(() -> tab.contactListView.getView() != null);
		assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_NEW));
		saveContact(tab, "FirstName", "Ada", "CompanyName", "Analytical Engines", "JobTitle", "Programmer", "Email1Address", "ada@example.com",
				"WebPage", "example.com/ada", "MobileTelephoneNumber", "555 0103", "HomeTelephoneNumber", "555 0102",
				"BusinessTelephoneNumber", "555 0101", "HomeAddressStreet", "12 St James Square", "NickName", "Countess");
		ArrayList<View> found = new ArrayList<View>();
		Screens.waitFor(() -> {
			tab.contactsFragment.getView().findViewsWithText(found, "Countess", View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		View last = found.get(0);
		last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
		Screens.idle();
		Rect shown = new Rect();
		assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
	}

	/** The contacts bar's Asc button reverses the list and then reads Desc. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void contactsBarButtonReversesTheList() {
		MainTabActivity tab = openTablet();
		tapTab(tab, 2);
		Screens.waitFor(() -> tab.contactListView.getView() != null);
		for (String name : new String[] {"Ada", "Bob"}) {
			assertTrue(shadowOf(tab).clickMenuItem(MainTabActivity.MENU_NEW));
			saveContact(tab, "FirstName", name);
		}
		TitlesFragmentContacts list = tab.contactListView;
		Screens.waitFor(() -> list.listView != null && list.listView.getChildCount() == 2);
		String before = Screens.text(list.listView);
		assertTrue(before, before.indexOf("Ada") < before.indexOf("Bob"));
		Screens.tap(list.fontSizeLayout);
		Screens.waitFor(() -> list.listView.getChildCount() == 2 && Screens.text(list.listView).indexOf("Bob") < Screens.text(list.listView).indexOf("Ada"));
		assertEquals(R.drawable.sort_des, shadowOf(((ImageView) list.fontSizeLayout.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	/** A picture picked with the contact pane's Attach is stored with the contact and shows when it is opened again, its name readable in the dark theme. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void fileAttachedInTheContactPaneStaysWithTheContact() throws Exception {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
		Robolectric.setupContentProvider(NotesJobsTest.Gallery.class, "media");
		File card = new File(app().getFilesDir(), "card.txt");
		Files.write(card.toPath(), "hello".getBytes());
		Screens.tapTile(Screens.openMain(), R.string.daynight);
		MainTabActivity tab = adaInTheContactPane();
		Screens.tap(tab.contactsFragment.getView().findViewById(R.id.ll_file));
		Screens.choosePopup(app().getString(R.string.action_picture));
		Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1?path=" + card)));
		Screens.waitFor(() -> String.valueOf(Screens.stored("contacts", tab.contactsFragment.contactId, "att_files")).contains("card.txt"));
		Screens.tap(tab.contactListView.listView.getChildAt(0).findViewWithTag("row"));
		Screens.waitFor(() -> Screens.text(tab.contactsFragment.getView()).contains("card.txt"));
		TextView name = (TextView) ((ViewGroup) tab.contactsFragment.attachList.getChildAt(0)).getChildAt(1);
		assertTrue("contrast", ColorUtils.calculateContrast(name.getCurrentTextColor(), ((ColorDrawable) tab.getWindow().getDecorView().getBackground()).getColor()) >= 4.5);
	}

	/** "Set as default" on a task's second file in the task pane puts it first; both files stay, stored and shown. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void fileSetAsDefaultInTheTaskPaneComesFirstAndBothStay() throws Exception {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a1b2c3d4"); // attachment keys are built from it
		Robolectric.setupContentProvider(NotesJobsTest.Gallery.class, "media");
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 2);
		long id = addTaskWithReminder("Paint the fence", later);
		MainTabActivity tab = openTablet();
		tapTab(tab, 1);
		Screens.waitFor(() -> Screens.text(tab.tasksTitles.getView()).contains("Paint the fence"));
		Screens.tap(tab.tasksTitles.listView.getChildAt(0).findViewById(R.id.ll_onclick));
		Screens.waitFor(() -> tab.tasksFragment.taskId == id);
		for (String name : new String[] {"plan.txt", "colours.txt"}) {
			File file = new File(app().getFilesDir(), name);
			Files.write(file.toPath(), "hello".getBytes());
			ViewGroup header = tab.tasksFragment.getView().findViewWithTag("HEADER");
			for (int i = 0; i < header.getChildCount(); i++) {
				ImageView icon = header.getChildAt(i).findViewWithTag("img");
				if (icon != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_attachment) Screens.tap(header.getChildAt(i));
			}
			Screens.choosePopup(app().getString(R.string.action_picture));
			Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
			shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1?path=" + file)));
			Screens.waitFor(() -> String.valueOf(Screens.stored("tasks", id, "att_files")).contains(name));
		}
		Screens.waitFor(() -> { // the strip reloads its files in the background
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return tab.tasksFragment.attachList.getChildCount() > 1;
		});
		HorizontalListView strip = tab.tasksFragment.attachList;
		View second = strip.getChildAt(1);
		float x = second.getLeft() + second.getWidth() / 2f, y = second.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Screens.choosePopup(app().getString(R.string.set_as_default));
		String stored = Screens.stored("tasks", id, "att_files");
		assertTrue(stored, stored.indexOf("colours.txt") >= 0 && stored.indexOf("colours.txt") < stored.indexOf("plan.txt"));
		Screens.tap(tab.tasksTitles.listView.getChildAt(0).findViewById(R.id.ll_onclick));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("colours.txt plan.txt ", Screens.text(tab.tasksFragment.attachList));
	}

	/** With a note in the pane, a tap on the Tasks tab shows the tasks list and not the note; in the dark theme the quick add's hint shows the picked due date readably, and each list's search field reads. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tappedTabShowsItsListWithoutTheOtherTabsItem() {
		Screens.tapTile(Screens.openMain(), R.string.daynight);
		MainTabActivity tab = openNoteInTablet();
		tapTab(tab, 1);
		Screens.waitFor(() -> Screens.text(tab.tasksTitles.getView()).contains("Call the bank"));
		assertFalse(Screens.text(tab.getWindow().getDecorView()).contains("due on the first"));
		// the row's date header ("No due date") in the colour of its title
		TextView header = tab.tasksTitles.getView().findViewById(R.id.tv_separator);
		assertEquals(((TextView) ((View) header.getParent().getParent()).findViewById(R.id.tv_title)).getCurrentTextColor(), header.getCurrentTextColor());
		// the toolbar's quick add: its due date button shows the phone's picture and word
		Screens.tap(tab.tasksTitles.addButton);
		ViewGroup due = tab.tasksTitles.getView().findViewById(R.id.task_ll_task_due);
		assertEquals("Due date ", Screens.text(due));
		assertEquals(R.drawable.today32, shadowOf(((ImageView) due.getChildAt(0)).getDrawable()).getCreatedFromResId());
		Screens.tap(due); // the picker opens on today
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		String hint = String.valueOf(tab.tasksTitles.quickAddField.getHint());
		assertTrue(hint, hint.contains(app().getString(R.string.sort_by_duedate)));
		Screens.fieldReads(tab.tasksTitles.quickAddField);
		// each list's search field, on the dark window: its hint "Find" and typed text read
		searchReads(tab.tasksTitles.toolbarContainer, tab.tasksTitles.searchBar, tab.tasksTitles.searchField);
		tapTab(tab, 0);
		searchReads(tab.notesTitles.toolbarContainer, tab.notesTitles.searchBar, tab.notesTitles.searchEdit);
		tapTab(tab, 2);
		searchReads(tab.contactListView.toolbarContainer, tab.contactListView.searchBar, tab.contactListView.searchEdit);
	}

	/** Taps the toolbar's search button (the one after its search bar), which shows the field; fails unless the field reads. */
	private static void searchReads(ViewGroup toolbar, View bar, TextView field) {
		Screens.tap(toolbar.getChildAt(toolbar.indexOfChild(bar) + 1));
		assertTrue(field.isShown());
		Screens.fieldReads(field);
	}

	/** On a portrait tablet the note takes the screen; a tap on the Tasks tab brings the tasks list back. */
	@Test
	@Config(qualifiers = "xlarge-port")
	public void tappedTabBringsItsListBackOnAPortraitTablet() {
		MainTabActivity tab = openNoteInTablet();
		tapTab(tab, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> Screens.text(tab.tasksTitles.getView()).contains("Call the bank"));
		View list = tab.tasksTitles.getView();
		assertTrue(list.isShown() && list.getWidth() > 0);
	}

	/** A task quick-added in the tablet's list, long-pressed, "Set due date", Today in the picker: the date is stored and the list shows it due today. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void dueDateSetFromTheTabletListIsStored() {
		MainTabActivity tab = openTablet();
		tapTab(tab, 1);
		TitlesFragmentTasks list = tab.tasksTitles;
		Screens.waitFor(() -> list.listView != null);
		Screens.tap(list.addButton);
		list.quickAddField.setText("Stack the wood");
		Screens.tap(list.saveButton);
		Screens.waitFor(() -> Screens.text(list.listView).contains("Stack the wood"));
		list.listView.getChildAt(0).findViewById(R.id.ll_onclick).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf(app().getString(R.string.task_set_duedate)));
		Intent ask = Screens.startedForResult(tab, CalendarDialog.class).intent;
		CalendarDialog picker = Screens.start(CalendarDialog.class, ask);
		ArrayList<View> today = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(today, app().getString(R.string.group_today), View.FIND_VIEWS_WITH_TEXT);
		for (View v : today) if (v.hasOnClickListeners()) Screens.tap(v);
		shadowOf(tab).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String due = shadowOf(picker).getResultIntent().getStringExtra("DATE");
		Screens.waitFor(() -> String.valueOf(Screens.stored("tasks", tab.tasksFragment.taskId, "duedate")).startsWith(due));
		Screens.waitFor(() -> ((TextView) list.listView.getChildAt(0).findViewById(R.id.tv_separator)).getText().toString().equals(app().getString(R.string.group_today)));
	}

	@Test
	public void dueTaskReminderFiresIsListedOpensSnoozesAndIsDismissed() throws Exception {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, -1);
		long taskId = addTaskWithReminder("Call the bank", due);
		Context c = app();

		// The alarm the program arms, and its firing.
		AppUtils.scheduleNotificationAlarm(c);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new AlarmReceiver().onReceive(c, fired);

		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(OpenNotification.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("ITEM_TYPE", -1));
		assertEquals(Long.toString(taskId), open.getStringExtra("ROWID"));
		assertEquals("3", storedReminders().get(0).status);

		// Opening the notification offers open, dismiss, delete and snooze; open shows the task.
		OpenNotification choice = Robolectric.buildActivity(OpenNotification.class, open).setup().get();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(0);
		Intent task = shadowOf(choice).getNextStartedActivity();
		assertEquals(VCTaskdetail.class.getName(), task.getComponent().getClassName());
		assertEquals(Long.toString(taskId), task.getStringExtra("ROWID"));
		// There, Edit and due Tomorrow: the reminder moves with it and is armed for then.
		VCTaskdetail detail = Screens.start(VCTaskdetail.class, task);
		Screens.chooseMenu(detail.headerBar, R.string.menu_edit);
		Screens.tap(detail.findViewById(R.id.ll_today_1));
		Screens.tap(Screens.headerButton(detail.headerBar, R.drawable.ic_save32));
		Screens.waitFor(detail::isFinishing);

		// The reminder list shows it; snoozing moves it and arms the alarm again.
		VCNotificationpad pad = Robolectric.buildActivity(VCNotificationpad.class).setup().get();
		waitForList(pad);
		assertEquals(1, pad.notifications.size());
		assertEquals(taskId, pad.notifications.get(0).itemId);
		assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600000L);
		// Its title and overdue time read on the row's see-through blue over the page.
		View row = pad.listView.getChildAt(0).findViewWithTag("row");
		int back = ColorUtils.compositeColors(((GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor(),
				((ColorDrawable) pad.getWindow().getDecorView().getBackground()).getColor());
		for (String tag : new String[] {"strName", "tvHour"})
			assertTrue(tag, ColorUtils.calculateContrast(((TextView) row.findViewWithTag(tag)).getCurrentTextColor(), back) >= 4.5);
		pad.selectedItem = pad.notifications.get(0);
		pad.snoozeSelected(10);
		waitForList(pad);
		assertEquals("1", storedReminders().get(0).status);
		boolean armed = false;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			armed |= Math.abs(a.triggerAtTime - System.currentTimeMillis() - 10 * 60000L) < 120000L; // the snooze time drops its seconds
		assertTrue(armed);
		// Renamed in its editor, opened from the list: the list and the snoozed row (its later ring) take the new title and stay snoozed.
		Screens.tap((View) pad.listView.getChildAt(0).findViewWithTag("position").getParent());
		ShadowActivity.IntentForResult edit = shadowOf(pad).getNextStartedActivityForResult();
		VCTaskdetail renamed = Screens.start(VCTaskdetail.class, edit.intent);
		Screens.chooseMenu(renamed.headerBar, R.string.menu_edit);
		((TextView) renamed.findViewById(R.id.tasktitle)).setText("Call the credit union");
		Screens.tap(Screens.headerButton(renamed.headerBar, R.drawable.ic_save32));
		Screens.waitFor(renamed::isFinishing);
		shadowOf(pad).receiveResult(edit.intent, shadowOf(renamed).getResultCode(), shadowOf(renamed).getResultIntent());
		waitForList(pad);
		assertTrue(Screens.text(pad.listView), Screens.text(pad.listView).contains("Call the credit union"));
		assertEquals("Call the credit union", storedReminders().get(0).title);
		assertEquals("1", storedReminders().get(0).status);

		// Dismissing marks it done and takes it off the list.
		pad.selectedItem = pad.notifications.get(0);
		pad.dismissSelected();
		waitForList(pad);
		assertEquals(0, pad.notifications.size());
		assertEquals("2", storedReminders().get(0).status);
	}

	/** The shown row of that title in a list. */
	private static View row(ViewGroup list, String title) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.text(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
		throw new AssertionError("no row " + title + " in " + Screens.text(list));
	}

	/**
	 * Auto snooze set to 10 minutes in Settings: a fired reminder left alone is armed to come back 10 minutes on. One of a task
	 * completed in its editor before it rang does not ring or list; one ticked done in the Tasks list or opened from the Notification
	 * tile's list (Edit, Open) leaves that list, so comes back no more.
	 */
	@Test
	@Config(qualifiers = "w320dp-h640dp") // the four tasks' rows, with their due dates, all show
	public void autoSnoozeChosenInSettingsBringsBackOnlyAReminderLeftAlone() throws Exception {
		VCMain main = Screens.openMain();
		Screens.tapTile(main, R.string.settings_name);
		VCSettings settings = Screens.start(VCSettings.class, Screens.startedForResult(main, VCSettings.class).intent);
		Screens.tap(settings.findViewById(R.id.tv_auto_snooze));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("10 " + app().getString(R.string.opt_minute), ((TextView) settings.findViewById(R.id.tv_auto_snooze)).getText().toString());

		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, -1);
		for (String title : new String[] {"Call the bank", "Pay the rent", "Sort the mail"}) addTaskWithReminder(title, due);
		long water = addTaskWithReminder("Water plants", due);
		Screens.tapTile(main, R.string.task_name);
		VCTaskpad tasks = Screens.start(VCTaskpad.class, Screens.startedForResult(main, VCTaskpad.class).intent);
		Screens.waitFor(() -> tasks.taskListView != null && tasks.taskListView.getChildCount() == 4);
		Screens.tap(row(tasks.taskListView, "Sort the mail").findViewById(R.id.ll_onclick));
		VCTaskdetail detail = Screens.start(VCTaskdetail.class, Screens.startedForResult(tasks, VCTaskdetail.class).intent);
		Screens.chooseMenu(detail.headerBar, R.string.menu_edit);
		Screens.tap(detail.findViewById(R.id.task_iv_completed));
		Screens.tap(Screens.headerButton(detail.headerBar, R.drawable.ic_save32));
		Screens.waitFor(detail::isFinishing);
		Screens.tapTile(main, R.string.notification); // nor is it listed
		VCNotificationpad before = Screens.start(VCNotificationpad.class, Screens.startedForResult(main, VCNotificationpad.class).intent);
		waitForList(before);
		assertFalse(Screens.text(before.listView), Screens.text(before.listView).contains("Sort the mail"));

		Context c = app();
		String fire = AppUtils.getPackageNameCached(c) + ".action.ALARM";
		new AlarmReceiver().onReceive(c, new Intent(fire).setClass(c, AlarmReceiver.class));
		assertEquals(3, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		long back = 0;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (fire.equals(shadowOf(a.operation).getSavedIntent().getAction())) back = a.triggerAtTime - System.currentTimeMillis();
		assertTrue(back / 1000 + " s", back > 8 * 60000L && back <= 10 * 60000L);

		Screens.tap(row(tasks.taskListView, "Water plants").findViewById(R.id.ll_check));
		Screens.waitFor(() -> "olTaskComplete".equals(Screens.stored("tasks", water, "status")));
		Screens.tapTile(main, R.string.notification);
		VCNotificationpad pad = Screens.start(VCNotificationpad.class, Screens.startedForResult(main, VCNotificationpad.class).intent);
		waitForList(pad);
		Screens.tap(row(pad.listView, "Pay the rent").findViewWithTag("llpen"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForList(pad);
		String listed = Screens.text(pad.listView);
		assertTrue(listed, listed.contains("Call the bank") && pad.listView.getChildCount() == 1);
	}

	/** Delete chosen on a fired task reminder asks with the task's title first: No keeps the task, Yes deletes it. */
	@Test
	public void deleteChosenOnAReminderAsksFirstAndNoKeepsTheTask() {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, -1);
		long taskId = addTaskWithReminder("Call the bank", due);
		Context c = app();
		new AlarmReceiver().onReceive(c, new Intent(AppUtils.getPackageNameCached(c) + ".action.ALARM").setClass(c, AlarmReceiver.class));
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			Robolectric.buildActivity(OpenNotification.class, open).setup();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c.getString(R.string.menu_delete) + " ?\nCall the bank", shadowOf(ask).getMessage().toString());
			assertEquals("Call the bank", Screens.stored("tasks", taskId, "title"));
			ask.getButton(which).performClick();
			Screens.idle();
		}
		assertEquals(null, Screens.stored("tasks", taskId, "title"));
	}

	@Test
	public void eventReminderFiresItsMinutesBeforeTheStart() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 5);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		EventData e = new EventData();
		e.title = "Team meeting";
		e.start = AppUtils.formatDateTimeNoSeconds(start);
		e.end = AppUtils.formatDateTimeNoSeconds(end);
		e.reminderSet = "True";
		e.reminderMinutes = "15";
		long eventId = new TaskDatabase(app()).insertEvent(e);

		Context c = app();
		Intent alarm = new Intent(AppUtils.getPackageNameCached(c) + ".action.ALARM").setClass(c, AlarmReceiver.class);
		new AlarmReceiver().onReceive(c, alarm);

		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(0, open.getIntExtra("ITEM_TYPE", -1));
		assertEquals(Long.toString(eventId), open.getStringExtra("ROWID"));
	}
}
