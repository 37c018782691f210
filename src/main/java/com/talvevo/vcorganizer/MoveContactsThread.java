/*
 * Background thread that moves contacts while holding a screen-bright wake lock. Progress goes out
 * through the handler passed in.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

class MoveContactsThread extends Thread {

	final SettingsSync sync;
	Handler handler = null;

	MoveContactsThread(SettingsSync parentDialog, Handler h) {
		sync = parentDialog;
		handler = h;
	}

	@Override
	public void run() {
		// Stays null if creating or acquiring the lock fails.
		WakeLock wl2 = null;
		try {
			PowerManager pm = (PowerManager) sync.getSystemService(Context.POWER_SERVICE);
			wl2 = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"My Tag");
			AppUtils.acquireWakeLock(wl2);
		}
		catch (Exception error)	{
			// A lock failure is only logged; the move still runs without the lock.
			Logger.log("Cannot Lock the Screen:" + error.getMessage());
		}

		// Errors from moveContacts are logged. The release sits in the finally, so it runs
		// however moveContacts ends.
		try {
			sync.settingsStore.moveContacts(handler);
		}
		catch (Exception error)	{
			Logger.log("MoveContactsThread Error:" + error.getMessage());
		}
		finally {
			AppUtils.releaseWakeLock(wl2);
		}
	}
}
