/*
 * Runnable that broadcasts an "onAndroidEventChange" intent through the observer's context; any
 * exception is swallowed without logging.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;

final class ContentChangeBroadcastRunnable implements Runnable {
	final VCContentObserver observer;

	ContentChangeBroadcastRunnable(VCContentObserver observer) {
		this.observer = observer;
	}

	public void run() {
		try {
			Logger.log("BroadcastOnChange is running");
			Intent intent = new Intent("onAndroidEventChange");
			observer.context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

}
