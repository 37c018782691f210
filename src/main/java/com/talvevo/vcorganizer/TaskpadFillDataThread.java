/*
 * Reloads the task list in two handler steps. Action 31 comes first, which leaves search in
 * TaskpadHandler; after a 50 ms pause, action 33 carries the rebuild flag and runs the search
 * query and list fill.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class TaskpadFillDataThread extends Thread {
	final VCTaskpad taskpad;

	boolean rebuild = false;
	/**
	 * Volatile, so a value set from another thread is seen here; when it is set before the pause
	 * ends, action 33 is never sent.
	 */
	public volatile boolean aborted = false;
	Handler handler;

	TaskpadFillDataThread(VCTaskpad taskpad, Handler handler, boolean rebuild) {
		super();
		this.taskpad = taskpad;
		this.rebuild = rebuild;
		this.handler = handler;
	}

	public void run() {
		try {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("action", 31);
			msg.setData(b);
			handler.sendMessage(msg);

			try {
				sleep(50);
			} catch (InterruptedException e) {
			}
			if (aborted) {
				Logger.log("fillDataThread Thread is aborted.");
				return;
			}

			Message msg2 = handler.obtainMessage();
			Bundle b2 = new Bundle();
			b2.putBoolean("rebuild", rebuild);
			b2.putInt("action", 33);
			msg2.setData(b2);
			handler.sendMessage(msg2);

		} catch (Exception err) {
			Logger.log("fillDataThread Error:" + err.getMessage());
		}
	}
}
