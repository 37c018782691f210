package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;
import com.talvevo.vcorganizer.messaging.WidgetProvider;
import com.talvevo.vcorganizer.messaging.XmppConnectionHolder;

/**
 * Each widget provider, asked to update, draws the items that are in the database: list widgets
 * through the factory of their RemoteViewsService, the others in their own views.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletWidgetsTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Before
	public void freshDatabase() {
		// The shared connection would still point at the previous test's database file.
		TaskDatabase.closeShared();
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private int createWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		return shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
	}

	private String widgetText(int id) {
		StringBuilder out = new StringBuilder();
		collectText(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id), out);
		return out.toString();
	}

	private String listText(Class<? extends RemoteViewsService> service, int id) {
		Intent intent = new Intent(app(), service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		StringBuilder out = new StringBuilder();
		// the events pages scroll without end: the first week's pages are enough
		for (int i = 0; i < Math.min(factory.getCount(), 7); i++) {
			RemoteViews row = factory.getViewAt(i);
			if (row != null) collectText(row.apply(app(), new FrameLayout(app())), out);
		}
		return out.toString();
	}

	/** Taps a button of the widget on the home screen and lets its broadcast be delivered. */
	private void tap(int id, int button) {
		shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void collectText(View view, StringBuilder out) {
		if (view == null) return;
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void tasksWidgetListsTheTasks() {
		TaskDatabase db = new TaskDatabase(app());
		TaskItem t = new TaskItem();
		t.subject = "Water the plants";
		t.status = "olTaskNotStarted";
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_YEAR, 10);
		t.setDueDate(AppUtils.formatDateKey(due));
		db.addTask(t, -1, null, 0, null);
		TaskItem today = new TaskItem();
		today.subject = "Post the letter";
		today.status = "olTaskNotStarted";
		today.setDueDate(AppUtils.formatDateKey(Calendar.getInstance()));
		db.addTask(today, -1, null, 0, null);
		int id = createWidget(WidgetTasksProvider.class, R.layout.tasks_widget_tab);
		String shown = listText(WidgetTasksService.class, id);
		System.out.println("tasks widget:\n" + shown);
		assertTrue(shown.contains("Water the plants"));
		// a task due today comes under the highlighted "today" header
		assertTrue(shown.contains("Post the letter"));
		assertFalse("placeholder buttons beside the rows", shown.contains("Widget row"));
	}

	/** The tasks widget's complete dialog, opened for a task, completes that task on Yes. */
	@Test
	public void widgetsCompleteDialogCompletesTheTask() {
		TaskItem t = new TaskItem();
		t.subject = "Water the plants";
		t.status = "olTaskNotStarted";
		TaskDatabase db = new TaskDatabase(app());
		long id = db.addTask(t, -1, null, 0, null);
		AppUtils.openWidgetCompleteTask(app(), id);
		Robolectric.buildActivity(WidgetDialogCompleteTask.class, shadowOf((Application) app()).getNextStartedActivity()).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("olTaskComplete", db.getColumnValue("tasks", id, "status"));
	}

	/** The calendar widget's date dialog opens on the widget's day. */
	@Test
	public void widgetsDateDialogOpensOnTheWidgetsDay() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 40);
		AppUtils.openWidgetDateDialog(app(), 1, day);
		Robolectric.buildActivity(WidgetDialog.class, shadowOf((Application) app()).getNextStartedActivity()).setup();
		android.widget.DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals(AppUtils.formatDateKey(day), String.format("%04d%02d%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
	}

	@Test
	public void notesWidgetListsTheNotes() {
		ContactDatabase db = new ContactDatabase(app());
		db.insertNote("Shopping list", "milk, bread", "", -1, null, null, 0, null, null);
		int id = createWidget(WidgetNotesProvider.class, R.layout.notes_widget_tab);
		String shown = listText(WidgetNotesService.class, id);
		System.out.println("notes widget:\n" + shown);
		assertTrue(shown.contains("Shopping list"));
		// the sort button opens the sort choice for this widget, once
		tap(id, R.id.button_sort);
		Intent sort = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SortAction.class.getName(), sort.getComponent().getClassName());
		assertEquals("notes", sort.getStringExtra("TableName"));
		assertNull("opened once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void reminderWidgetShowsTodaysReminders() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 30);
		todayHere(at); // the widget lists today's reminders: from 23:30 on, 30 minutes ahead is tomorrow
		TaskDatabase db = new TaskDatabase(app());
		TaskItem t = new TaskItem();
		t.subject = "Pick up the kids";
		t.status = "olTaskNotStarted";
		t.reminderSet = "True";
		t.reminderTime = AppUtils.formatDateTimeNoSeconds(at);
		db.addTask(t, -1, null, 0, null);
		db.refreshReminders();
		int id = createWidget(WidgetNotification.class, R.layout.notification_widget);
		String shown = widgetText(id);
		System.out.println("reminder widget:\n" + shown);
		assertTrue(shown.contains("Pick up the kids"));
	}

	/** A task with a reminder saved in the task editor is listed at once by the placed reminder widget, through UpdateWidgetsService. */
	@Test
	public void reminderWidgetListsAReminderSavedInTheApp() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		at.set(Calendar.MINUTE, 30); // the next hour, at the default reminder's half past
		todayHere(at); // from 22:30 on that is tomorrow
		int id = createWidget(WidgetNotification.class, R.layout.notification_widget);
		VCMain main = Screens.openMain();
		Screens.tapTile(main, R.string.task_name);
		VCTaskpad pad = Screens.start(VCTaskpad.class, shadowOf(main).getNextStartedActivityForResult().intent);
		Screens.tap(pad.findViewById(R.id.task_ll_add));
		Intent add = shadowOf(pad).getNextStartedActivityForResult().intent;
		VCTaskdetail detail = Screens.start(VCTaskdetail.class, add);
		((TextView) detail.findViewById(R.id.tasktitle)).setText("Lock the greenhouse");
		Screens.tap(detail.findViewById(R.id.ll_today));
		Screens.tap(detail.findViewById(R.id.task_iv_reminder));
		Screens.tap(detail.findViewById(R.id.task_tv_reminder_time));
		Intent request = Screens.startedForResult(detail, TimeDialog.class).intent;
		TimeDialog picker = Screens.start(TimeDialog.class, request);
		picker.hourAdapter.getView(at.get(Calendar.HOUR_OF_DAY) / 4, null, null).findViewWithTag(at.get(Calendar.HOUR_OF_DAY)).performClick();
		java.util.ArrayList<View> ok = new java.util.ArrayList<>();
		picker.getWindow().getDecorView().findViewsWithText(ok, app().getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		Screens.tap(ok.get(0));
		shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Screens.tap(Screens.headerButton(detail.headerBar, R.drawable.ic_save32));
		Screens.waitFor(detail::isFinishing);
		runWidgetUpdates();
		String shown = widgetText(id);
		System.out.println("reminder widget after the save:\n" + shown);
		assertTrue(shown.contains("Lock the greenhouse"));
		// renamed in its editor, opened from the list: the widget shows the new title
		shadowOf(pad).receiveResult(add, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		java.util.ArrayList<View> row = new java.util.ArrayList<>();
		Screens.waitFor(() -> { pad.listContainer.findViewsWithText(row, "Lock the greenhouse", View.FIND_VIEWS_WITH_TEXT); return !row.isEmpty(); });
		View tap = row.get(0);
		while (tap.getId() != R.id.ll_onclick) tap = (View) tap.getParent();
		Screens.tap(tap);
		VCTaskdetail edit = Screens.start(VCTaskdetail.class, shadowOf(pad).getNextStartedActivityForResult().intent);
		Screens.chooseMenu(edit.headerBar, R.string.menu_edit);
		((TextView) edit.findViewById(R.id.tasktitle)).setText("Lock the greenhouse door");
		Screens.tap(Screens.headerButton(edit.headerBar, R.drawable.ic_save32));
		Screens.waitFor(edit::isFinishing);
		runWidgetUpdates();
		assertTrue(widgetText(id).contains("Lock the greenhouse door"));
	}

	/** A reminder that rang, snoozed from the Notification tile's list, is listed at its new time by the placed reminder widget, until its task is deleted. */
	@Test
	public void reminderWidgetListsAReminderSnoozedInTheAppUntilItsTaskIsDeleted() {
		Calendar rang = Calendar.getInstance();
		rang.add(Calendar.MINUTE, -1);
		Calendar snoozed = Calendar.getInstance();
		snoozed.add(Calendar.MINUTE, 10);
		todayHere(snoozed); // from 23:50 on the snoozed time is tomorrow
		TaskItem t = new TaskItem();
		t.subject = "Turn off the sprinkler";
		t.status = "olTaskNotStarted";
		t.reminderSet = "True";
		t.reminderTime = AppUtils.formatDateTimeNoSeconds(rang);
		t.setDueDate(AppUtils.formatDateKey(Calendar.getInstance())); // due today: the events widget lists it too
		new TaskDatabase(app()).addTask(t, -1, null, 0, null);
		int id = createWidget(WidgetNotification.class, R.layout.notification_widget);
		int events = createWidget(WidgetEventsProvider.class, R.layout.events_widget_tab);
		VCMain main = Screens.openMain();
		Screens.tapTile(main, R.string.notification);
		VCNotificationpad pad = Screens.start(VCNotificationpad.class, Screens.startedForResult(main, VCNotificationpad.class).intent);
		Screens.waitFor(() -> pad.adapter != null && !pad.fillThread.isAlive() && pad.listView.getChildCount() == 1);
		while (shadowOf((Application) app()).getNextStartedService() != null) ; // the home screen's own updates are done
		Screens.tap(pad.listView.getChildAt(0).findViewWithTag("llpen"));
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		String tenMinutes = app().getString(R.string.snooze) + ": 10 " + app().getString(R.string.opt_minute);
		shadowOf(options).clickOnItem(java.util.Arrays.asList(shadowOf(options).getItems()).indexOf(tenMinutes));
		Screens.waitFor(() -> !pad.fillThread.isAlive());
		runWidgetUpdates();
		assertTrue(widgetText(id).contains("Turn off the sprinkler"));
		assertTrue(listText(WidgetEventsAllService.class, events).contains("Turn off the sprinkler"));

		Screens.tapTile(main, R.string.task_name); // the task deleted from the Tasks list (long-press, Delete, Yes) leaves both widgets
		VCTaskpad tasks = Screens.start(VCTaskpad.class, Screens.startedForResult(main, VCTaskpad.class).intent);
		Screens.waitFor(() -> tasks.taskListView != null && tasks.taskListView.getChildCount() == 1);
		tasks.taskListView.getChildAt(0).findViewById(R.id.ll_onclick).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf(app().getString(R.string.menu_delete)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> tasks.taskListView.getChildCount() == 0);
		runWidgetUpdates();
		assertFalse(widgetText(id).contains("Turn off the sprinkler"));
		assertFalse(listText(WidgetEventsAllService.class, events).contains("Turn off the sprinkler"));
	}

	@Test
	public void eventsWidgetShowsTheEventInEachView() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		EventData e = new EventData();
		e.title = "Dentist";
		e.start = AppUtils.formatDateTimeNoSeconds(start);
		e.end = AppUtils.formatDateTimeNoSeconds(end);
		TaskDatabase db = new TaskDatabase(app());
		db.insertEvent(e);
		int id = createWidget(WidgetEventsProvider.class, R.layout.events_widget_tab);
		// with the calendar cache on (the default) the list, month and week pages come from one factory
		String list = listText(WidgetEventsAllService.class, id);
		System.out.println("events widget, list:\n" + list);
		assertTrue(list.contains("Dentist"));
		tap(id, R.id.widget_s_switch);
		String month = listText(WidgetEventsAllService.class, id);
		System.out.println("events widget, month:\n" + month);
		assertTrue(month.contains("Dentist"));
		// a day of the grid opens the popup with that day's items
		Intent day = new Intent(app(), WidgetEventsProvider.class)
				.setAction(AppUtils.getPackageNameCached(app()) + ".WidgetEventsProvider.CLICK_GOTO_LIST")
				.putExtra("DATE", AppUtils.formatDateKey(start)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		app().sendBroadcast(day);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.events_popup_frame).getVisibility() == View.VISIBLE);
		assertTrue(listText(WidgetEventsTodayService.class, id).contains("Dentist"));
		// with the cache off the widget lists the week from the database
		CalendarCache.setCacheMode(app(), null, db, 0);
		tap(id, R.id.widget_s_today);
		String week = listText(WidgetEventsService.class, id);
		System.out.println("events widget, no cache:\n" + week);
		assertTrue(week.contains("Dentist"));
		CalendarCache.setCacheMode(app(), null, db, 1); // on again, as the next tests (in this process) start
	}

	/** Without the calendar cache, the month page's first row shows the event on its day of the month before (April 2026 starts on a Wednesday). */
	@Test
	public void eventsWidgetsMonthShowsTheEventBeforeTheFirst() {
		EventData e = new EventData();
		e.title = "Dentist";
		e.start = "202603311000";
		e.end = "202603311100";
		TaskDatabase db = new TaskDatabase(app());
		db.insertEvent(e);
		int id = createWidget(WidgetEventsProvider.class, R.layout.events_widget_tab);
		tap(id, R.id.widget_s_switch); // the month, kept when the cache is then turned off
		CalendarCache.setCacheMode(app(), null, db, 0);
		tap(id, R.id.widget_s_goto);
		Robolectric.buildActivity(WidgetDialog.class, shadowOf((Application) app()).getNextStartedActivity()).setup();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, Calendar.APRIL, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String month = listText(WidgetEventsAllService.class, id);
		CalendarCache.setCacheMode(app(), null, db, 1);
		assertTrue(month, month.contains("April") && month.contains("Dentist"));
	}

	/** Picks the note in the widget's configuration screen, as the home screen opens it for a new widget. */
	private void chooseNote(Class<? extends VCNotepad> screen, int id, String title) {
		Intent configure = new Intent(app(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		VCNotepad pad = Robolectric.buildActivity(screen, configure).setup().get();
		long end = System.currentTimeMillis() + 15000;
		while ((pad.listAdapter == null || pad.listAdapter.getCount() == 0) && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
		for (int i = 0; i < pad.listAdapter.getCount(); i++) {
			View row = pad.listAdapter.getView(i, null, pad.listView);
			TextView shown = row.findViewById(R.id.tv_title);
			if (shown != null && title.equals(shown.getText().toString())) row.performClick();
		}
		assertTrue(pad.isFinishing());
	}

	@Test
	public void noteWidgetsShowTheNoteChosenForThem() {
		ContactDatabase db = new ContactDatabase(app());
		db.insertNote("Shopping list", "milk, bread", "", -1, null, null, 0, null, null);
		db.insertNote("Ideas", "paint the fence", "", -1, null, null, 0, null, null);
		int small = createWidget(WidgetNoteSmall.class, R.layout.note_widget_none);
		chooseNote(WidgetConfigNoteSmall.class, small, "Shopping list");
		int large = createWidget(WidgetNoteLarge.class, R.layout.note_widget_none_l);
		chooseNote(WidgetConfigNoteLarge.class, large, "Ideas");
		// the periodic update draws them again from the database
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		new WidgetNoteSmall().onReceive(app(), update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small}));
		new WidgetNoteLarge().onReceive(app(), update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {large}));
		System.out.println("note widgets:\n" + widgetText(small) + widgetText(large));
		assertEquals("milk, bread\n", widgetText(small));
		assertEquals("paint the fence\n", widgetText(large));
		for (int id : new int[] {small, large}) { // white text on the bar of a note without a category
			View shown = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
			int bar = ((android.graphics.drawable.GradientDrawable) shown.findViewById(R.id.widget_textview_ll).getBackground().getCurrent()).getColor().getDefaultColor();
			assertTrue("contrast", android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) shown.findViewById(R.id.widget_textview)).getCurrentTextColor(), bar) >= 4.5);
		}
	}

	@Test
	public void contactWidgetShowsTheContactChosenForIt() {
		Contact contact = new Contact();
		contact.firstName = "Ada";
		contact.lastName = "Lovelace";
		long contactId = new ContactDatabase(app()).insertContact(contact, -1L, null, null, 0, null, false, new ItemDetails());
		int id = createWidget(WidgetContact.class, R.layout.contact_widget);
		Intent configure = new Intent(app(), VCContactpad.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		VCContactpad pad = Robolectric.buildActivity(VCContactpad.class, configure).setup().get();
		ShadowLooper.idleMainLooper();
		pad.onRecordSelected(contactId);
		assertTrue(pad.isFinishing());
		String shown = widgetText(id);
		System.out.println("contact widget:\n" + shown);
		assertTrue(shown.contains("Ada") && shown.contains("Lovelace"));
	}

	@Test
	public void quickTextWidgetShowsTheTextTypedForIt() {
		int id = createWidget(WidgetQTextProvider.class, R.layout.qtext_widget_ll);
		assertEquals(app().getString(R.string.tap_to_edit) + "\n", widgetText(id));
		Intent edit = new Intent(app(), QTextAction.class).putExtra("WIDGETID", Integer.toString(id));
		QTextAction action = Robolectric.buildActivity(QTextAction.class, edit).setup().get();
		((TextView) action.findViewById(R.id.ed_note)).setText("On my way");
		action.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("On my way\n", widgetText(id));
	}

	@Test
	public void quickTextWidgetSendsItsTextToItsContactsBySms() {
		// A phone with an SMS service (Robolectric's device has none registered).
		Binder service = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return service;
			}
		});
		Contact contact = new Contact();
		contact.firstName = "Ada";
		contact.mobilePhone = "5550101";
		new ContactDatabase(app()).insertContact(contact, -1L, null, null, 0, null, false, new ItemDetails());
		int id = createWidget(WidgetQTextProvider.class, R.layout.qtext_widget_ll);
		// The first tap opens the editor: the text, and the contact picked from those with a mobile number.
		tap(id, R.id.main_rl);
		QTextAction edit = Robolectric.buildActivity(QTextAction.class, shadowOf((Application) app()).getNextStartedActivity()).setup().get();
		((TextView) edit.findViewById(R.id.ed_note)).setText("On my way");
		edit.findViewById(R.id.ll_add_contact).performClick();
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView contacts = picker.findViewById(R.id.lv_contacts);
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.checkSelected).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.btn_ok).performClick();
		// The next tap offers the text to send, and Send sends it to the contact.
		tap(id, R.id.main_rl);
		Robolectric.buildActivity(QTextAction.class, shadowOf((Application) app()).getNextStartedActivity()).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Screens.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
		assertEquals("5550101", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("[On my way]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
	}

	@Test
	public void chatWidgetShowsTheConnectionState() {
		int id = createWidget(WidgetProvider.class, R.layout.chat_appwidget);
		XmppConnectionHolder.broadcastStatus(app(), 2, 3, "Connected");
		ShadowLooper.idleMainLooper();
		ImageView button = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.Button);
		assertEquals(R.drawable.icon_green, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/** When at falls on another day than now, the day is taken an hour to the west (restored after each test), so that at is today. */
	private void todayHere(Calendar at) {
		if (AppUtils.formatDateKey(at).equals(AppUtils.formatDateKey(Calendar.getInstance()))) return;
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(at.getTimeInMillis()) - 3600000, "an hour west"));
		at.setTimeZone(TimeZone.getDefault());
	}

	/** Runs the UpdateWidgetsService and AddNotification2BufferService starts made since the last call, as the system would; no periodic update of the home screen. */
	private void runWidgetUpdates() {
		for (Intent service; (service = shadowOf((Application) app()).getNextStartedService()) != null; )
			if (UpdateWidgetsService.class.getName().equals(service.getComponent().getClassName()))
				Robolectric.buildService(UpdateWidgetsService.class, service).create();
			else if (AddNotification2BufferService.class.getName().equals(service.getComponent().getClassName())) {
				AddNotification2BufferService rebuild = Robolectric.buildService(AddNotification2BufferService.class, service).create().startCommand(0, 1).get();
				Screens.waitFor(() -> shadowOf(rebuild).isStoppedBySelf());
			}
	}
}
