/*
 * Background thread that sends two messages to the given handler, each with an "action" int in its
 * bundle, so the handler's thread receives them in order.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ContactEditMessageThread extends Thread {
	final ContactEdit edit;
	Handler handler;

	ContactEditMessageThread(ContactEdit host, Handler msghandler) {
		super();
		edit = host;
		handler = msghandler;
	}

	public void run() {
		// posts action 2, then action 3 after a short delay
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 2);
		message.setData(bundle);
		handler.sendMessage(message);

		try {
			// An interrupt only shortens this wait; the second message is still sent.
			Thread.sleep(200);
		} catch (InterruptedException cancel) {
		}

		// A fresh message and bundle are needed because the first message has already been handed
		// to the queue.
		message = handler.obtainMessage();
		bundle = new Bundle();
		bundle.putInt("action", 3);
		message.setData(bundle);
		handler.sendMessage(message);
	};
}
