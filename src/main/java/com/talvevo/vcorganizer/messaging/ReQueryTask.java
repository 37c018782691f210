/*
 * Reloads the chat message list. The adapter is requeried on a background thread, then on the UI
 * thread the messages are published, the list is optionally scrolled to its last row, the progress
 * view is hidden and the list is shown. refreshListInProgress is true from the start of the
 * background work until the end of onPostExecute.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

import com.talvevo.vcorganizer.Logger;

class ReQueryTask extends AsyncTask<Void, Void, Void>
{
	final ChatMessages chatMessages;
	
    /**
     * whether to scroll the list to the bottom after reloading
     * */
    public Boolean scrollToBottom = false;
    
    ReQueryTask(ChatMessages chatMessages) {
    	this.chatMessages = chatMessages;
    }
    
    @Override
    protected Void doInBackground(Void... unused)
    {
        // Set on the worker thread before the requery begins.
        chatMessages.refreshListInProgress = true;
        Logger.log("AsyncReQuery doInBackground");
        try {
        	if (chatMessages.messageAdapter != null) chatMessages.messageAdapter.requery();
            else Logger.log("AsyncReQuery messageAdapter is null.");
        } catch (Exception e) {
        	Logger.log("AsyncReQuery doInBackground Error:"+e.getMessage());
        }

		return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    	
    	Logger.log("MessageAdapter AsyncQuery onPostExecute:" + scrollToBottom);
    	// These null checks only log; the method carries on.
    	if (chatMessages.messageGuid == null) Logger.log("MessageAdapter message_guid is null.");
    	if (chatMessages.buddy == null) Logger.log("MessageAdapter currentBuddy is null.");
    	
        try {
        	if (chatMessages.messageAdapter != null) {
	        	chatMessages.messageAdapter.publishMessages();
	        	if (scrollToBottom) {
					// The last row is count minus one: with 20 messages, row 19 is selected.
					chatMessages.messageList.setSelection(chatMessages.messageAdapter.getCount() - 1);
	        	}
        	}
        } catch (Exception ex) {
        	Logger.log("scrollListViewToBottom Error:" + ex.getMessage());
        }
        
		// Runs even when the adapter is null or publishing threw, so the progress view never stays
		// up, and the flag is cleared last.
		chatMessages.hideLoadProgress();
		
		chatMessages.showList();
        
        chatMessages.refreshListInProgress = false;
    }
}
