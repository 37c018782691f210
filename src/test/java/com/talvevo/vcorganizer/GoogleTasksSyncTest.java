/*
 * Runs the app's Google Tasks sync against a Tasks server started on a free local port, and checks
 * the outcome through a second Tasks client that talks to the same server directly. startService
 * starts the server, publishes its root URL under GoogleTasksHelper's property key and registers
 * the account on the device before each test. stopService clears that property and stops the
 * server. tasksGoBothWays runs two syncs: the first carries a list and a task from the phone up,
 * the second brings a task added on the server down. The trial test backdates the stored first
 * start and checks that no list arrives.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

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

import java.util.List;

/**
 * Google Tasks sync against the local Tasks service stand-in: a list and a task made on the phone
 * reach the service, and a task added on the service comes back to the phone; past the trial
 * without a licence nothing is synced.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleTasksSyncTest {
	/**
	 * One name serves three roles: the device account, the account the sync runs for, and the
	 * account in the direct client's authorization header, so all three see the same task lists.
	 */
	private static final String ACCOUNT = "user@example.com";

	private TasksServer server;
	private Tasks service;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the server choose a free port; rootUrl then gives the address that the
		// property and the direct client must both use.
		server = TasksServer.start(0);
		// Set before any sync runs; stopService clears it again so it does not carry over into
		// other tests in the same JVM.
		System.setProperty(GoogleTasksHelper.ROOT_URL_PROPERTY, server.rootUrl());
		Context c = RuntimeEnvironment.getApplication();
		// Puts a com.google account with this name into Robolectric's AccountManager shadow, so
		// the account is present on the device when the sync runs.
		Shadows.shadowOf(AccountManager.get(c)).addAccount(new Account(ACCOUNT, "com.google"));
		// The service's own view of the account, as another Google client would see it.
		service = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
				r -> r.getHeaders().setAuthorization("Bearer local:" + ACCOUNT))
				.setRootUrl(server.rootUrl()).setApplicationName("test").build();
	}

	@After
	public void stopService() {
		System.clearProperty(GoogleTasksHelper.ROOT_URL_PROPERTY);
		server.stop();
	}

	/**
	 * Exact, case-sensitive title match in list order; the first hit is returned, or null when
	 * none matches, which the trial test asserts.
	 */
	private static TaskList findList(List<TaskList> lists, String title) {
		for (TaskList l : lists) {
			if (title.equals(l.getTitle())) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void tasksGoBothWays() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ContactDatabase db = new ContactDatabase(c);
		db.open();
		// The Google Tasks sync setting is switched on in the database before anything syncs.
		AppSettings.setSyncGoogleTask(db, true);

		// The list exists only locally under the account, so the first sync has to create it on
		// the server.
		long listId = db.addTaskList(ACCOUNT, "Work");
		TaskItem task = new TaskItem();
		task.subject = "Write report";
		task.status = "olTaskNotStarted";
		task.importance = "olImportanceHigh";
		task.setDueDate("20260310");
		task.listRowId = listId;
		db.insertTask(task, -1L, null, Integer.valueOf(0), new ItemDetails());

		// First sync: the local list and its one task go up. The Context argument is null here.
		GoogleTasksSync.syncGoogleTasks(null, db, ACCOUNT);

		TaskList work = findList(service.tasklists().list().execute().getItems(), "Work");
		assertNotNull("the phone's list reaches the service", work);
		List<Task> onService = service.tasks().list(work.getId()).execute().getItems();
		assertEquals(1, onService.size());
		assertEquals("Write report", onService.get(0).getTitle());
		// The phone keeps the due date as yyyyMMdd, while the server returns an RFC 3339
		// timestamp, so only the date prefix of the server's value is compared.
		assertTrue(onService.get(0).getDue().startsWith("2026-03-10"));

		// The phone's next sync starts one whole second after the latest change it saw there.
		Thread.sleep(1100);
		// This task is added only through the direct client, so it can reach the phone only
		// through the second sync.
		Task added = new Task();
		added.setTitle("Call the bank");
		// The due date is given at midnight UTC; on the phone only its yyyyMMdd part is checked,
		// through substring(0, 8) below.
		added.setDue("2026-03-12T00:00:00.000Z");
		service.tasks().insert(work.getId(), added).execute();

		GoogleTasksSync.syncGoogleTasks(null, db, ACCOUNT);

		// The select leaves its result on db, and getCount and getString then read from that
		// result.
		db.select("tasks", new String[] {"Call the bank"}, "title=?");
		assertEquals("the service's task comes to the phone", 1, db.getCount());
		// The first eight characters are the yyyyMMdd date; any time part stored after them is
		// ignored.
		assertEquals("20260312", db.getString("duedate").substring(0, 8));
		db.close();
	}

	@Test
	public void syncIsRefusedOnceTheTrialIsOverWithoutALicence() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ContactDatabase db = new ContactDatabase(c);
		db.open();
		// Common app setup runs here, unlike in the first test, before the backdated start is
		// written.
		AppUtils.initCommon(c, db);
		// 31 × 86 400 000 ms is 31 days, so the stored first start lies past the 30-day trial that
		// the settings test shows.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putLong("first_start", System.currentTimeMillis() - 31 * 86400000L).commit();
		// The finally removes the backdated first_start, so later tests in the same process start
		// inside the trial again.
		try {
			db.addTaskList(ACCOUNT, "Work");

			GoogleTasksSync.syncGoogleTasks(null, db, ACCOUNT);

			// The server is asked directly: a null means the Work list never arrived.
			assertNull(findList(service.tasklists().list().execute().getItems(), "Work"));
		} finally {
			PreferenceManager.getDefaultSharedPreferences(c).edit().remove("first_start").commit();
			db.close();
		}
	}
}
