/*
 * Fills a notification buffer off the main thread for the service that owns it, then stops that
 * service. doInBackground picks which item kind to add from service.itemType. onPostExecute then
 * calls stopSelf on the UI thread, whether the work succeeded, failed or was skipped.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class AddNotificationTask extends AsyncTask<Void, Void, Void> {

	final AddNotification2BufferService service;

	AddNotificationTask(AddNotification2BufferService host) {
		service = host;
	}

	protected Void syncNotification(Void... spaces) {
		Logger.log("AddNotification2BufferService doInBackground isSyncInProgress:"
				+ AppUtils.isFirstRun);
		// Nothing is added while AppUtils.isFirstRun is true; the task still returns null and the
		// service still stops.
		if (!AppUtils.isFirstRun) {
			try {
				Logger.log("===== AddNotification2BufferService Executing itemType:"
						+ service.itemType);
				TaskDatabase database = new TaskDatabase(
						service.context);
				database.open();
				try {
				// Values 0, 1 and 2 each add one kind of item; any other value adds all kinds.
				switch (service.itemType) {
				case 0:
					database.addCalendarNotifications(true);
					break;
				case 1:
					database.addTaskNotifications(true);
					break;
				case 2:
					database.addNoteNotifications(true);
					break;
				default:
					database.addAllNotifications();
					break;
				}
				// Runs after whichever add branch was taken; the finally block closes the cursor
				// even if either call throws.
				database.finishNotificationBuffer();
				} finally {
					database.closeCursor();
				}
				Logger.log("===== Done");
			} catch (Exception e) {
				Logger.log("AddNotification2BufferService failed: " + e);
			}
		}
		return null;
	}

	protected void onNotificationDone(Void result) {
		Logger.log("onPostExecute");
		service.stopSelf();
	}

	@Override
	protected Void doInBackground(Void... spaces) {
		return syncNotification(spaces);
	}

	@Override
	protected void onPostExecute(Void result) {
		onNotificationDone(result);
	}

}
