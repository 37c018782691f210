/*
 * On any broadcast, marks the USB observer stopped, closes its server socket and cancels its sync
 * task if one is set.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StopUsbReceiver extends BroadcastReceiver {

	final VCUSBObserver observer;

	StopUsbReceiver(VCUSBObserver observer) {
		super();
		this.observer = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger.log("VCUSBObserver StopUSBReceiver onReceive");
			observer.stopped = true;
			// If close throws, the sync task is not cancelled, because the same try covers both
			// steps.
			observer.serverSocket.close();

			if (observer.syncTask != null) {
				observer.syncTask.cancel(true);
			}
		} catch (Exception err) {

		}
	}
}
