package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

/**
 * Runnable that selects the last item of the fragment's message list. fragment must be set before
 * it runs, and any failure is only logged.
 */
class ScrollToBottomTask implements Runnable {
	MessagesTabFragment fragment;

	@Override
	public void run() {
		try {
			fragment.messageList.setSelection(fragment.messageAdapter.getCount() - 1);
		} catch (Exception ex) {
			Logger.log("scrollListViewToBottom Error:" + ex.getMessage());
		}
	}
}
