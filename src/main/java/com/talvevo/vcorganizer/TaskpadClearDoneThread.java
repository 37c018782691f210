/*
 * Clears completed tasks under the current category filter on a background thread while holding a
 * wake lock. It then sends action 4, which refreshes the list and dismisses the search dropdown,
 * resets the status display and posts a completion message titled with the clear-done menu string.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class TaskpadClearDoneThread extends Thread {

	final VCTaskpad taskpad;
	Handler handler;

	TaskpadClearDoneThread(VCTaskpad taskpad, Handler handler) {
		super();
		this.taskpad = taskpad;
		this.handler = handler;
	}

	public void run() {
		PowerManager.WakeLock wakeLock = null;

		try {
			// A lock failure is only logged, so the clearing still goes ahead.
			wakeLock = ((PowerManager) taskpad.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"My ClearDone");
			AppUtils.acquireWakeLock(wakeLock);

		} catch (Exception err) {
			Logger.log("Cannot Lock the Screen:" + err.getMessage());
		}

		// The handler is passed in along with the filter, so the store can post messages through
		// it while it clears.
		taskpad.dataStore.clearCompletedTasks(taskpad.categoryFilter, handler);

		Message msg1 = handler.obtainMessage();
		Bundle b1 = new Bundle();
		b1.putInt("action", 4);
		msg1.setData(b1);
		handler.sendMessage(msg1);

		StatusMessenger.sendStatusReset(handler);
		StatusMessenger.sendTitledMessage(handler, taskpad.getString(R.string.menu_cleardone), "Completed");
		AppUtils.releaseWakeLock(wakeLock);
	}
}
