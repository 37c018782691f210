/*
 * Imports contacts on a background thread. It posts a status message, tries to hold a screen wake
 * lock, clears the ContactViewBuilder version buffer, runs the import through the database helper
 * and signals that loading finished. It then releases the lock and sends action 7, which
 * ContactpadHandler turns into reloading the list and showing the created and updated counts.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class ContactImportThread extends Thread {
	final VCContactpad contactpad;
	Handler handler;

	ContactImportThread(VCContactpad contactpad, Handler handler) {
		this.contactpad = contactpad;
		this.handler = handler;
	}

	@Override
	public void run() {
		contactpad.sendMessageAction(contactpad.getString(R.string.lb_import_contact));

		PowerManager.WakeLock wakeLock = null;

		try {
			PowerManager pm = (PowerManager) contactpad.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
			AppUtils.acquireWakeLock(wakeLock);
		} catch (Exception e) {
			Logger.log("Cannot Lock the Screen:" + e.getMessage());
		}

		ContactViewBuilder.clearVersionBuffer();
		try {
			contactpad.dbHelper.importContacts(1, this.handler, false, true, null, null);

			contactpad.sendFinishLoadMessage();
		
		} finally {
			AppUtils.releaseWakeLock(wakeLock);
		}
		
		// This message goes out only when the import returns normally; if importContacts throws,
		// the finally still releases the lock but this step is skipped.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 7);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
