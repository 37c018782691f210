/*
 * Checks that items and settings written through TaskDatabase can be read back after a close,
 * through a separate ContactDatabase object. Also checks that the AppUtils date and XML field
 * helpers round-trip their input. The first test relies on its order: write, close both the
 * instance and the shared handle, reopen, then read.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer: a note, a task, a contact, an event and a setting written through TaskDatabase
 * read back the same after the database is closed and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	@Test
	public void itemsAndSettingsSurviveReopen() {
		Context c = RuntimeEnvironment.getApplication();
		TaskDatabase db = new TaskDatabase(c);
		db.open();

		ItemEntity note = new ItemEntity();
		note.title = "Shopping";
		note.body = "milk, bread";
		note.category = "Home";
		long noteId = db.insertNote(note, 0L, "", "", 0, "", new ItemDetails());

		TaskItem task = new TaskItem();
		task.subject = "Pay rent";
		task.status = "olTaskNotStarted";
		task.setDueDate("20260301");
		long taskId = db.insertTask(task, 0L, null, Integer.valueOf(0), new ItemDetails());
		// The later reads expect this status change to persist and to make isCompleted true.
		assertTrue(db.setTaskStatus(taskId, "olTaskComplete", new ItemDetails()));

		Contact contact = new Contact();
		contact.firstName = "Ada";
		contact.lastName = "Lovelace";
		contact.mobilePhone = "+441234";
		long contactId = db.insertContact(contact, -1L, null, null, 0, null, false, new ItemDetails());

		EventData event = new EventData();
		event.title = "Dentist";
		event.start = "202603051000";
		event.end = "202603051030";
		event.location = "Main St";
		long eventId = db.insertEvent(event);

		db.setProperty("SortBy", "tasks", "3");
		// The reopen check expects this boolean to be stored as the text "True" under property
		// HideEmpty in section notes.
		AppSettings.setHideEmptyNotes(db, true);
		db.close();
		// The instance and the shared handle are both closed before the reopen, so the reads
		// cannot come from the open session.
		TaskDatabase.closeShared();

		ContactDatabase again = new ContactDatabase(c);
		again.open();
		ItemEntity n = again.getNote(noteId, false);
		assertEquals("Shopping", n.title);
		assertEquals("milk, bread", n.body);
		assertEquals("Home", n.category);

		TaskItem t = again.getTask(taskId, false);
		assertEquals("Pay rent", t.subject);
		assertEquals("20260301", t.getDueDate());
		assertEquals("olTaskComplete", t.status);
		assertTrue(t.isCompleted());

		Contact ct = again.getContact(contactId, false);
		assertEquals("Ada", ct.firstName);
		assertEquals("+441234", ct.mobilePhone);
		// Only first and last name were set, so the test expects fullName to be joined with one
		// space.
		assertEquals("Ada Lovelace", ct.fullName);

		EventData e = again.getEvent(eventId, false);
		assertEquals("Dentist", e.title);
		// A start of 10:00 and an end of 10:30 give an expected duration of 30.
		assertEquals(30, e.getDuration());
		assertEquals("Main St", e.location);

		assertEquals("3", again.getSetting("SortBy", "tasks", "0"));
		assertEquals("True", again.getProperty("HideEmpty", "notes", "False"));

		assertTrue(again.deleteItem("notes", noteId, false, new ItemDetails()));
		assertNull(again.getNote(noteId, false));
		// A deleted note is gone from getNote, but the deleted-items query should still list
		// exactly one row with a guid.
		again.queryDeletedItems("notes", "");
		assertEquals(1, again.getCount());
		assertNotNull(again.getString("item_guid"));
		again.close();
	}

	@Test
	public void datesAndTagsRoundTrip() {
		// A 12-digit timestamp parsed as a date key and formatted back keeps only the date part,
		// 20260305.
		assertEquals("20260305", AppUtils.formatDateKey(AppUtils.parseDateKey("202603051030")));
		assertEquals("202603051030", AppUtils.formatDateTimeNoSeconds(AppUtils.parseDate2("202603051030")));
		// Year 4501 is expected to fall outside the accepted range.
		assertTrue(AppUtils.isDateOutOfRange("45010101"));
		String xml = AppUtils.wrapXMLField("title", "a <b> & c") + AppUtils.wrapXMLField("n", "1");
		// Text with angle brackets and an ampersand is expected back unchanged, each field found
		// by its tag name.
		assertEquals("a <b> & c", AppUtils.extractVcTagValue(xml, "title"));
		assertEquals("1", AppUtils.getXmlValue(xml, "n"));
	}
}
