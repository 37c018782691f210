/*
 * Reacts to contact provider changes by scheduling a contact import, unless the app is on its
 * first run or AppUtils.endDate still lies in the future.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.database.ContentObserver;

import java.util.Calendar;

class ContactContentObserver extends ContentObserver {
	final VCContentObserver observer;
	Context context;

	public ContactContentObserver(VCContentObserver observer, Context context) {
		// With no handler, onChange runs on the thread that delivers the notification, not on a
		// looper.
		super(null);
		this.observer = observer;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (AppUtils.isFirstRun)
			return;

		// Changes are dropped while endDate is ahead of now; for example, an endDate one minute
		// ahead skips every change in that minute.
		if (AppUtils.endDate != null && AppUtils.endDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
			Logger.log("Ignore contacts change due to ignoreChangeContacts");
			return;
		}

		Logger.log("Content Contact onChange");
		// startDate records when this change was seen, just before the import is scheduled.
		AppUtils.startDate = Calendar.getInstance();
		AppUtils.scheduleContactImport(context);
	}
}
