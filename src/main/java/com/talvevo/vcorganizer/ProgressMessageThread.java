/*
 * Sends action 2 to the handler to show the saving dialog, waits 200 ms, then sends action 3 to
 * run the save task.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ProgressMessageThread extends Thread {
	final VCContactdetail detail;
	Handler handler = null;

	ProgressMessageThread(VCContactdetail contactdetail, Handler han) {
		this.handler = han;
		detail = contactdetail;
	}

	public void run() {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 2);
		msg.setData(b);
		handler.sendMessage(msg);
		// The pause spaces out the two messages. An interrupt only cuts it short, and action 3 is
		// still sent.
		try {
			sleep(200L);
		} catch (InterruptedException e) {
		}

		Message msg2 = handler.obtainMessage();
		Bundle b2 = new Bundle();
		b2.putInt("action", 3);
		msg2.setData(b2);
		handler.sendMessage(msg2);

	}
}
