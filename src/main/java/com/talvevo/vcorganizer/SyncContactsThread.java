/*
 * Background thread that syncs contacts while holding a screen-bright wake lock. Progress goes out
 * through the handler passed in.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

class SyncContactsThread extends Thread {

	final SettingsSync sync;
	Handler handler = null;

	SyncContactsThread(SettingsSync dialog,   Handler h) {
		sync = dialog;
		handler = h;
	}

	@Override
	public void run() {
		WakeLock wl2 = null;
		try {
			PowerManager pm = (PowerManager) sync.getSystemService(Context.POWER_SERVICE);
			wl2 = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"My Tag");
			AppUtils.acquireWakeLock(wl2);
		}
		catch (Exception error)	{
			// A lock failure is only logged; the sync still runs without the lock.
			Logger.log("Cannot Lock the Screen:" + error.getMessage());
		}
		sync.settingsStore.syncContacts(handler);
		// The lock is released only after syncContacts returns normally.
		AppUtils.releaseWakeLock(wl2);

	}
}
