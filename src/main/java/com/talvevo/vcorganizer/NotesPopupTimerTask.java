/*
 * Timer task that waits for the search field's autocomplete popup to close. While the popup shows,
 * the search is scheduled again and nothing else happens. Otherwise action 40 is posted so the
 * handler runs the search on its own thread, and the timer is cancelled.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/** Anonymous TimerTask that monitors the autocomplete popup. */
class NotesPopupTimerTask extends TimerTask {

	Handler handler;
	final TitlesFragmentNotes fragment;

	NotesPopupTimerTask(TitlesFragmentNotes f, Handler uiHandler) {
		this.fragment = f;
		this.handler = uiHandler;
	}

	@Override
	public void run() {
		try {
			if (fragment.searchEdit.isPopupShowing()) {
				fragment.scheduleSearch();
				return;
			}
		} catch (Exception ex) {

		}
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 40); // run search in UI thread.
		msg.setData(b);
		handler.sendMessage(msg);

		fragment.searchTimer.cancel();
	}
}
