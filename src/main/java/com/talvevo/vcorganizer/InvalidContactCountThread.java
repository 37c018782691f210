/*
 * Counts invalid contacts on a background thread, holding a screen wake lock when possible. It
 * stores the result in contactpad.pendingCount, signals that loading finished, then sends action 6
 * so the handler asks to confirm deleting that many.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class InvalidContactCountThread extends Thread {
	final VCContactpad contactpad;
	Handler handler;

	InvalidContactCountThread(VCContactpad contactpad, Handler handler) {
		this.contactpad = contactpad;
		this.handler = handler;
	}

	@Override
	public void run() {
		contactpad.sendMessageAction("Counting Invalid Contacts ...");

		PowerManager.WakeLock wakeLock = null;

		try {
			PowerManager pm = (PowerManager) contactpad.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
			AppUtils.acquireWakeLock(wakeLock);
		} catch (Exception e) {
			Logger.log("Cannot Lock the Screen:" + e.getMessage());
		}

		contactpad.pendingCount = 0;

		// pendingCount is written here on the worker thread and read on the handler thread once
		// action 6 arrives.
		contactpad.pendingCount = contactpad.dbHelper.countInvalidContacts(handler);

		contactpad.sendFinishLoadMessage();

		AppUtils.releaseWakeLock(wakeLock);

		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 6);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
