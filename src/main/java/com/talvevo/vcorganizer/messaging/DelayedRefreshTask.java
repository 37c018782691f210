/*
 * Waits about 50 ms on a background thread, then shows the ChatMessages icon menu on the UI
 * thread; an interrupted sleep only ends the wait early.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

class DelayedRefreshTask extends AsyncTask<Void, Void, Void>
{
	final ChatMessages chatMessages;
	
    DelayedRefreshTask(ChatMessages chatMessages) {
    	this.chatMessages = chatMessages;
    }
    
    @Override
    protected Void doInBackground(Void... unused)
    {
    	try { Thread.sleep(50); } catch (Exception ex) {}
		
		return null;
    }

    @Override
    protected void onPostExecute(Void unused)
    {
    	chatMessages.showIconMenu();
    }
}
