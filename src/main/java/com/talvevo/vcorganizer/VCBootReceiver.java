/*
 * Runs when the receiver gets a broadcast (by its name, at boot). It opens the task database and
 * restores shared state. It then restarts chkServiceRun now and sets a daily repeating alarm for
 * it, and reschedules the app's workers, alarms, sync settings and USB service. After releasing
 * the database, it schedules the chat connect worker if a chat user is logged in.
 */
package com.talvevo.vcorganizer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.WorkManager.ChatConnectWorker;
import com.talvevo.vcorganizer.messaging.ChatSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class VCBootReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Logger.log("VCBootReceiver Started");

		// Every call from initCommon through startUsbService below uses this open database, so the
		// release has to stay after them.
		TaskDatabase database = new TaskDatabase(context);
		database.open();
		AppUtils.initCommon(context, database);
		try {
			AppUtils.setMainIdFlag(context, database);
		} catch (Exception exAuto) {
			Logger.log("Start AutoSyncService Error:" + exAuto.getMessage());
		}

		try {
			try {
				// Stopping first makes the start below a restart rather than a no-op on an
				// already-running service.
				context.stopService(new Intent(context, chkServiceRun.class));
			} catch (Exception ex2) {
				Logger.log("Stop Service Error:" + ex2.getMessage());
			}

			context.startService(new Intent(context, chkServiceRun.class));
		} catch (Exception ex) {
			Logger.log("Start  Error:" + ex.getMessage());
		}

		// Cancel any pending chkServiceRun alarm
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(
				context, chkServiceRun.class), PendingIntent.FLAG_IMMUTABLE);
		// Cancelling with an equal PendingIntent removes any alarm set on an earlier boot before a
		// new one is set.
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		mgr.cancel(pi);

		// Run chkServiceRun one minute from now, then once a day
		GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
		// For example, at 08:14:37 this gives 08:15:00: one minute ahead, with the seconds set to
		// zero.
		calendar.add(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 0);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);

		database.resetState();

		AppUtils.triggerRecurringWorker(context);
		AppUtils.scheduleNotificationAlarm(context);
		AppUtils.updateSyncSettings(context, database);
		AppUtils.rescheduleAlarm(context);
		AppUtils.startUsbService(context,database, false);

		database.release();
		
		// start VCChat worker
		try {
			// A missing settings store or a null user ID throws, and the catch only logs it.
			ChatSettings mgr2 = ChatSettings.getInstance(context);
			if (!mgr2.getUserId().equals("") && mgr2.hasLogin()) {
				Calendar oneMinute = Calendar.getInstance();
				oneMinute.add(Calendar.SECOND, 30);
				// The worker is scheduled 30 seconds from now, even though the variable is called
				// oneMinute.
				ChatConnectWorker.scheduleNext(oneMinute);
			}
		} catch (Exception ex) {
			Logger.log("VCBootReceiver Started VCChat failure:"
					+ ex.getMessage());
		}
	}
}
