/*
 * Runs the notification refresh for NotificationService on an AsyncTask background thread and
 * stops that service afterwards. doInBackground delegates to syncNotifications, which does nothing
 * while AppUtils.isFirstRun is true; otherwise it opens the database, refreshes reminders and
 * notifications unless the no_reminder setting parses true, and closes the database in finally.
 * onPostExecute then calls stopSelf whether the work ran, was skipped or failed with an exception.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class NotificationTask extends AsyncTask<Void, Void, Void> {
	final NotificationService ns;

	NotificationTask(NotificationService n) {
		super();
		ns = n;
	}

	protected Void syncNotifications(Void... arg0) {

		Logger.log("NotificationService doInBackground isSyncInProgress:"
				+ AppUtils.isFirstRun);

		try {
			if (!AppUtils.isFirstRun) {

				Logger.log("===== NotificationService Executing");
				ContactDatabase db = new ContactDatabase(ns.context);
				db.open();
				try {

				String noReminder = db.getSetting(
						"no_reminder", "", "False");
				boolean boolnoreminder = AppUtils.parseBoolean(noReminder);
				if (!boolnoreminder) {
					db.refreshReminders();
					db.refreshNotifications();
				}

				} finally {
					db.close();
				}
				Logger.log("===== Done");
			}
		} catch (Exception ex) {
			Logger.log("NotificationService refresh failed: " + ex);
		}

		return null;
	}

	protected void finishNotification(Void result) {
		Logger.log("onPostExecute");
		ns.stopSelf();
	}

	@Override
	protected void onPostExecute(Void result) {
		finishNotification(result);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return syncNotifications(arg0);
	}
}
