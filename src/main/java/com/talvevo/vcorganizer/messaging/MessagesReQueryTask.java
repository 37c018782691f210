/*
 * Reloads the fragment's message adapter on a background thread, then publishes the results and
 * positions the list on the main thread. doInBackground and onPostExecute only delegate to
 * queryInBackground and onQueryFinished.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

import com.talvevo.vcorganizer.Logger;

class MessagesReQueryTask extends AsyncTask<Boolean, Integer, Void> {
	Boolean scrollToBottom = false;
	final MessagesTabFragment fragment;
	MessagesReQueryTask(MessagesTabFragment fragment) {
		this.fragment = fragment;
	}
	
	protected Void queryInBackground(Boolean... newer) {
		// execute must be given at least one Boolean, because an empty array throws here, outside
		// the try.
		this.scrollToBottom = newer[0];
		Logger.log("AsyncReQuery doInBackground");
		try
		{
			if(this.fragment.messageAdapter != null) {
				// A null adapter skips the requery, and failures are only logged, so onPostExecute
				// still runs.
				this.fragment.messageAdapter.requery();
			}
		}
		catch(Exception ex) {
			Logger.log("AsyncReQuery doInBackground Error:" + ex.getMessage());
		}
		return null;
	}

	protected void onQueryFinished(Void result) {
		Logger.log("MessageAdapter AsyncQuery onPostExecute");
		try {
			if(this.fragment.messageAdapter != null) {
				this.fragment.messageAdapter.publishMessages();
			}
			// Selection moves to item 0 on the first load or when requested. initialLoad is then
			// cleared, unless an earlier step threw.
			if (this.scrollToBottom || this.fragment.initialLoad) {
				this.fragment.messageList.setSelection(0);
			}
			this.fragment.initialLoad = false;
		} catch (Exception ex) {
			Logger.log("scrollListViewToBottom Error:" + ex.getMessage());
		}
	}

	@Override
	protected Void doInBackground(Boolean... newer) {
		return this.queryInBackground(newer);
	}
	@Override
	protected void onPostExecute(Void result) {
		this.onQueryFinished(result);
	}
}
