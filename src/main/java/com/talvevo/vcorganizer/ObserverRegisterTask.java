/*
 * Sets up change monitoring for the observer on a background thread. It opens a ContactDatabase to
 * read the import settings. It registers an event observer when event import mode is 3 or the
 * Android calendar is displayed, and a contact observer when contact import mode is 3. It then
 * closes the database and registers a ScreenReceiver for screen on and off broadcasts. The
 * overridden AsyncTask callbacks only delegate to runInBackground and logPostExecute.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

class ObserverRegisterTask extends AsyncTask<Void, Void, Void> {
	final VCContentObserver observer;

	ObserverRegisterTask(VCContentObserver observer) {
		this.observer = observer;
	}

	protected Void runInBackground(Void... dummies) {
		Logger.log("VCContentObserver doInBackground isSyncInProgress:" + AppUtils.isFirstRun);
		ContactDatabase dbHelper = new ContactDatabase(observer.context);
		dbHelper.open();

		if (AppSettings.getImportEvents(dbHelper) == 3 || AppSettings.isDisplayAndroidCalendar(observer.context)) { // Display Android Event
			observer.eventObserver = new EventContentObserver(observer, observer.context);
			registerEventObserver(observer.context, observer.eventObserver);
		}

		if (AppSettings.getImportContacts(dbHelper) == 3) {
			observer.contactObserver = new ContactContentObserver(observer, observer.context);
			registerContactObserver(observer.context, observer.contactObserver);
		}

		// The database is closed before the receiver is registered, so it stays open only while
		// the settings are read.
		dbHelper.close();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		observer.receiver = new ScreenReceiver();
		observer.registerReceiver(observer.receiver, filter);
		return (null);

	}

	protected void logPostExecute(Void result) {
		Logger.log("onStartCommand onPostExecute");
	}

	@Override
	protected Void doInBackground(Void... dummies) {
		return runInBackground(dummies);
	}

	@Override
	protected void onPostExecute(Void result) {
		logPostExecute(result);
	}

	void registerContactObserver(Context context, ContactContentObserver contactObserver) {
		try {
			// Contact API level 1 watches four legacy URIs for people, phones, organizations and
			// contact methods, while other levels watch the single data URI. The true flag also
			// reports changes under each URI's descendants.
			if (AppUtils.getContactApiLevel() == 1) {
				context.getContentResolver().registerContentObserver(LegacyContactsUris.PEOPLE_URI, true, contactObserver);
				context.getContentResolver().registerContentObserver(LegacyContactsUris.PHONES_URI, true, contactObserver);
				context.getContentResolver().registerContentObserver(LegacyContactsUris.ORGANIZATIONS_URI, true, contactObserver);
				context.getContentResolver().registerContentObserver(LegacyContactsUris.CONTACT_METHODS_URI, true, contactObserver);
			} else {
				context.getContentResolver().registerContentObserver(ContactsUris.DATA_URI, true, contactObserver);
			}

			Logger.log("RegisterObserverContacts done");
		} catch (Exception e) {
			Logger.log("RegisterObserverContacts Failed to Register Content Observer:" + e.getMessage());
		}
	}

	void registerEventObserver(Context context, EventContentObserver eventObserver) {
		try {
			// Reminders are watched only while an alarm is scheduled, but events are always
			// watched. A registration failure is logged and does not stop the task.
			if (AppUtils.alarmScheduled == true) {
				context.getContentResolver().registerContentObserver(CalendarEventHelper.getRemindersUri(), true, eventObserver);
			}
			context.getContentResolver().registerContentObserver(CalendarEventHelper.getEventsUri(), true, eventObserver);
			Logger.log("RegisterObserverEvents done");
		} catch (Exception e) {
			Logger.log("RegisterObserverEvents Failed to Register Content Observer:" + e.getMessage());
		}
	}

}
