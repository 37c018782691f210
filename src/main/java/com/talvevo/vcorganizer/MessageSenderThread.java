/*
 * Runs on its own thread only to post a message to the given handler, with a bundle carrying
 * action 1, so the work that follows runs on the handler's thread.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MessageSenderThread extends Thread {
	final CalendarDialog dialog;
	Handler handler;

	MessageSenderThread(CalendarDialog calendarDialog, Handler handler) {
		this.dialog = calendarDialog;
        this.handler = handler;
	}

	public void run() {
		Message message = this.handler.obtainMessage();

		Bundle bundle = new Bundle();
		bundle.putInt("action", 1);
		message.setData(bundle);

		this.handler.sendMessage(message);
	}
}
