/*
 * Reacts to calendar event provider changes. Unless the app is on its first run or inside the
 * quickRetryTime window, it records viewDate and schedules an event import. When the Android
 * calendar is displayed, it also marks the calendar cache invalid and posts a delayed refresh
 * through the shared observer's handlers.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.database.ContentObserver;

import java.util.Calendar;

class EventContentObserver extends ContentObserver {
	final VCContentObserver observer;
	Context context;

	public EventContentObserver(VCContentObserver observer, Context context) {
		super(null);
		this.observer = observer;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (AppUtils.isFirstRun)
			return;

		if (AppUtils.quickRetryTime != null && AppUtils.quickRetryTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
			Logger.log("Ignore events change due to ignoreChangeEvents");
			return;
		}

		Logger.log("Content Event onChange");

		AppUtils.viewDate = Calendar.getInstance();
		AppUtils.scheduleEventImport(context);

		// Refresh calendar view
		if (AppSettings.isDisplayAndroidCalendar(context)) {
			CalendarCache.markAllInvalid();
			Logger.log(("Content Event onChange VCCalendar.onchange_receiver_registered:" + VCCalendar.eventReceiverActive));
			if (VCCalendar.eventReceiverActive) {
				// Removing the pending callback first merges a burst of changes into one run, 1000
				// ms after the last change. Without the active event receiver, syncHelper runs
				// 2000 ms after the last change on delayHandler instead.
				observer.handler.removeCallbacks(observer.contentHelper);
				observer.handler.postDelayed(observer.contentHelper, 1000);
			} else {
				observer.delayHandler.removeCallbacks(observer.syncHelper);
				observer.delayHandler.postDelayed(observer.syncHelper, 2000);
			}
			Logger.log("Content Event onChange, clear cache.");

		}
	}
}
