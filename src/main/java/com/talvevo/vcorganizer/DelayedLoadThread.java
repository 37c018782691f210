/*
 * Sends handler action 0 to update the check image, waits 200 ms, then sends action 1; in
 * TaskpadHandler that stores the new status and reloads the list after the image has already
 * changed.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DelayedLoadThread extends Thread {

	final VCTaskpad taskpad;
	Handler handler;

	DelayedLoadThread(VCTaskpad taskpad, Handler handler) {
		super();
		this.taskpad = taskpad;
		this.handler = handler;
	}

	public void run() {
		// Update the check image first
		Message msg0 = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 0);
		msg0.setData(b);
		handler.sendMessage(msg0);

		try {
			sleep(200);
		} catch (InterruptedException e) {
		}

		Message msg = handler.obtainMessage();
		Bundle bd = new Bundle();
		bd.putInt("action", 1);
		msg.setData(bd);
		handler.sendMessage(msg);
	}
}
