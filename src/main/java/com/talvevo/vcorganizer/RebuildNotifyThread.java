/*
 * Two-step search trigger. It sends action 31 so the UI shows search progress, pauses 50 ms, then
 * sends action 33 with the rebuild flag to run the search.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RebuildNotifyThread extends Thread {
	final VCContactpad contactpad;
	boolean rebuild = false;
	Handler handler;

	RebuildNotifyThread(VCContactpad contactpad, Handler handler, boolean rebuild) {
		this.contactpad = contactpad;
		this.rebuild = rebuild;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 31);
		msg.setData(bundle);
		handler.sendMessage(msg);

		try {
			// An interrupt only cuts the pause short; action 33 is still sent.
			sleep(50);
		} catch (InterruptedException e) {
		}

		Message msg2 = handler.obtainMessage();
		Bundle bundle2 = new Bundle();
		bundle2.putBoolean("rebuild", rebuild);
		bundle2.putInt("action", 33);
		msg2.setData(bundle2);
		handler.sendMessage(msg2);
	}
}
