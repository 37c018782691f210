package com.talvevo.vcorganizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Each widget provider, asked to update, draws the items that are in the database: list widgets
 * through the factory of their RemoteViewsService, the others in their own views.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletWidgetsTest {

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
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews row = factory.getViewAt(i);
			if (row != null) collectText(row.apply(app(), new FrameLayout(app())), out);
		}
		return out.toString();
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

	@Test
	public void notesWidgetListsTheNotes() {
		ContactDatabase db = new ContactDatabase(app());
		db.insertNote("Shopping list", "milk, bread", "", -1, null, null, 0, null, null);
		int id = createWidget(WidgetNotesProvider.class, R.layout.notes_widget_tab);
		String shown = listText(WidgetNotesService.class, id);
		System.out.println("notes widget:\n" + shown);
		assertTrue(shown.contains("Shopping list"));
	}

	@Test
	public void reminderWidgetShowsTodaysReminders() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 30);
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
}
