/*
 * Checks under Robolectric that a task moved to another list on the phone, and the list it left
 * then deleted there, reach a local TasksServer on the next sync, and that the deleted list also
 * leaves the phone. startService starts the server on a free port, points GoogleTasksHelper at it
 * through a system property and registers the account with the shadow AccountManager, so
 * GoogleTasksSync talks to that server. It also builds a second Tasks client with the same bearer
 * header, which reads back what the server holds. stopService undoes both after each test.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.talvevo.stubs.tasksserver.TasksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The task-list rules the Google sync rests on: a task moved to another list leaves the old list on
 * the service, and a list the taskpad deletes is deleted there and leaves the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListRulesTest {
	/**
	 * One name serves as the phone's account, the owner of the lists added, and the name in the
	 * bearer header, so the sync and the reading client see the same account.
	 */
	private static final String ACCOUNT = "rules@example.com";

	private TasksServer server;
	private Tasks service;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the server take any free port; rootUrl then reports the address actually
		// bound.
		server = TasksServer.start(0);
		// Set before any sync runs, so GoogleTasksHelper sends its requests to this server.
		System.setProperty(GoogleTasksHelper.ROOT_URL_PROPERTY, server.rootUrl());
		Context c = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(AccountManager.get(c)).addAccount(new Account(ACCOUNT, "com.google"));
		// Each request carries a bearer header naming ACCOUNT, so this client reads the lists the
		// sync writes for that account.
		service = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
				r -> r.getHeaders().setAuthorization("Bearer local:" + ACCOUNT))
				.setRootUrl(server.rootUrl()).setApplicationName("test").build();
	}

	@After
	public void stopService() {
		// Clearing the property keeps later tests in the same JVM from being sent to a server that
		// has stopped.
		System.clearProperty(GoogleTasksHelper.ROOT_URL_PROPERTY);
		server.stop();
	}

	/**
	 * Picks the first service list with that title. A null return means no list has the title, and
	 * an empty list means the list exists but has no tasks.
	 */
	private List<Task> tasksOf(String title) throws Exception {
		for (TaskList l : service.tasklists().list().execute().getItems()) {
			if (title.equals(l.getTitle())) {
				List<Task> items = service.tasks().list(l.getId()).execute().getItems();
				// The client gives null items for a list with no tasks, so that case becomes an
				// empty list.
				return items == null ? new ArrayList<Task>() : items;
			}
		}
		return null;
	}

	/**
	 * Collects each key's id, not its name, sorted so the check does not depend on load order; ids
	 * Errands and My Tasks give "[Errands, My Tasks]".
	 */
	private static String titles(List<SyncKey> lists) {
		ArrayList<String> t = new ArrayList<String>();
		for (SyncKey k : lists) t.add(k.id);
		java.util.Collections.sort(t);
		return t.toString();
	}

	@Test
	public void movedTaskAndDeletedListFollowToTheService() throws Exception {
		ContactDatabase db = new ContactDatabase(RuntimeEnvironment.getApplication());
		db.open();
		AppSettings.setSyncGoogleTask(db, true);
		long home = db.addTaskList(ACCOUNT, "Home");
		long errands = db.addTaskList(ACCOUNT, "Errands");
		TaskItem task = new TaskItem();
		task.subject = "Buy stamps";
		task.status = "olTaskNotStarted";
		task.listRowId = home;
		long taskId = db.insertTask(task, -1L, null, Integer.valueOf(0), new ItemDetails());

		// The first sync uploads both lists and the task, so Errands exists on the service but is
		// empty.
		GoogleTasksSync.syncGoogleTasks(null, db, ACCOUNT);
		assertEquals(1, tasksOf("Home").size());
		assertEquals(0, tasksOf("Errands").size());

		// As TaskpadMoveTasksThread moves a task, then as ListDeleteClickListener deletes the old list.
		assertTrue(db.moveTask(taskId, home, errands));
		db.setTaskList(taskId, errands);
		db.deleteTaskList(home);
		ArrayList<SyncKey> shown = new ArrayList<SyncKey>();
		db.loadTaskLists(shown, null, false);
		// My Tasks is present after the first sync though this test never adds it, and Home has
		// already left the shown lists right after deleteTaskList.
		assertEquals("[Errands, My Tasks]", titles(shown));
		assertEquals(ACCOUNT, shown.get(0).name);

		GoogleTasksSync.syncGoogleTasks(null, db, ACCOUNT);
		// A null here, rather than an empty list, proves the Home list itself is gone from the
		// service.
		assertNull("the deleted list leaves the service", tasksOf("Home"));
		List<Task> moved = tasksOf("Errands");
		assertEquals(1, moved.size());
		assertEquals("Buy stamps", moved.get(0).getTitle());
		ArrayList<SyncKey> all = new ArrayList<SyncKey>();
		db.loadTaskLists(all, ACCOUNT, true);
		assertEquals("the deleted list leaves the phone", "[Errands, My Tasks]", titles(all));
		db.close();
	}
}
