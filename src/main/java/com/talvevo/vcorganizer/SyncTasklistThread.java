/*
 * Runs a Google Tasks sync for the given title on a background thread while holding a wake lock,
 * and reports through the handler. It sends action 31 first. On success it sends action 12 with
 * CheckUI and then action 33 carrying loadDefault; on failure it sends action 14 with the error
 * message. The static calendar-loaded flag is set for the length of the sync and cleared at the
 * end either way.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class SyncTasklistThread extends Thread {
	final VCTaskpad taskpad;
	Handler handler;
	String title;
	boolean loadDefault = false;

	SyncTasklistThread(VCTaskpad taskpad, Handler handler, String title, boolean loadDefault) {
		super();
		this.handler = handler;
		this.title = title;
		this.loadDefault = loadDefault;
		this.taskpad = taskpad;
	}

	public void run() {
		PowerManager.WakeLock wakeLock = null;

		try {
			// A failure to create or acquire the lock is only logged, and the sync still runs.
			wakeLock = ((PowerManager) taskpad.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"My ClearDone");
			AppUtils.acquireWakeLock(wakeLock);

		} catch (Exception err) {
			Logger.log("Cannot Lock the Screen:" + err.getMessage());
		}

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 31);
		msg.setData(b);
		handler.sendMessage(msg);

		try {
			AppUtils.isCalendarLoaded = true;
			GoogleTasksSync.syncGoogleTasks(taskpad, taskpad.dataStore, title);
			Message msg2 = handler.obtainMessage();
			Bundle b2 = new Bundle();
			b2.putBoolean("CheckUI", true);
			// In TaskpadHandler, action 12 with CheckUI shows the Google UI and closes the
			// progress views.
			b2.putInt("action", 12);
			msg2.setData(b2);
			handler.sendMessage(msg2);

			// Update task list
			Message msg4 = handler.obtainMessage();
			Bundle b4 = new Bundle();
			// With default set, TaskpadHandler switches to the list found for the current account
			// name before it reloads.
			b4.putBoolean("default", loadDefault);
			b4.putInt("action", 33);
			msg4.setData(b4);
			handler.sendMessage(msg4);

		} catch (Exception err) {
			Logger.log("syncTasklist TaskLoad Error:" + err.getMessage());
			Message msg3 = handler.obtainMessage();
			Bundle b3 = new Bundle();
			b3.putInt("action", 14);
			b3.putString("message", err.getMessage());
			msg3.setData(b3);
			handler.sendMessage(msg3);
		}

		// Reached after both the success and the failure path, since the catch covers every
		// Exception thrown by the sync.
		AppUtils.isCalendarLoaded = false;
		AppUtils.releaseWakeLock(wakeLock);
	}
}
