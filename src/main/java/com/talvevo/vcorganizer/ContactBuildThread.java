/*
 * Runs a contact build off the UI thread. It first tries to hold a wake lock that keeps the screen
 * on, then has the contactpad's database helper build contacts with the given handler and rebuild
 * flag, and releases the lock afterwards.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

class ContactBuildThread extends Thread {
	final VCContactpad contactpad;
	Handler handler;
	boolean rebuild = false;

	ContactBuildThread(VCContactpad contactpad, Handler handler, boolean rebuild) {
		this.contactpad = contactpad;
		this.handler = handler;
		this.rebuild = rebuild;
	}

	@Override
	public void run() {
		PowerManager.WakeLock wakeLock = null;

		try {
			PowerManager pm = (PowerManager) contactpad.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
			AppUtils.acquireWakeLock(wakeLock);
		} catch (Exception e) {
			Logger.log("Cannot Lock the Screen:" + e.getMessage());
		}

		try {
			contactpad.dbHelper.buildContacts(handler, true, rebuild);
		} finally {
			AppUtils.releaseWakeLock(wakeLock);
		}
	}
}
