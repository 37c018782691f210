/*
 * Checks contacts on a background thread while holding a screen wake lock when one can be taken.
 * It then signals that loading finished, releases the lock and sends action 5.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class ContactLoadThread extends Thread {
	final VCContactpad contactpad;
	Handler handler;

	ContactLoadThread(VCContactpad contactpad, Handler handler) {
		this.contactpad = contactpad;
		this.handler = handler;
	}

	@Override
	public void run() {
		contactpad.sendMessageAction("Checking Contacts ....");

		PowerManager.WakeLock wakeLock = null;

		try {
			PowerManager pm = (PowerManager) contactpad.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
			AppUtils.acquireWakeLock(wakeLock);
		} catch (Exception e) {
			Logger.log("Cannot Lock the Screen:" + e.getMessage());
		}

		contactpad.dbHelper.checkContacts(handler);

		contactpad.sendFinishLoadMessage();

		AppUtils.releaseWakeLock(wakeLock);

		// Action 5 is sent last, after the lock is released; ContactpadHandler maps it to
		// reloadData.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 5);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
