package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

import com.talvevo.vcorganizer.Logger;

/**
 * Loads the chat background off the UI thread with loadBackground(false), then calls
 * displayWallpaper on the UI thread, so display runs only after the load has finished.
 */
class WallpaperLoadTask extends AsyncTask<Void, Void, Void>
{
	final ChatMessages chatMessages;
	
    WallpaperLoadTask(ChatMessages chatMessages) {
    	this.chatMessages = chatMessages;
    }
    
    @Override
    protected Void doInBackground(Void... unused)
    {
		Logger.log("ShowWallpaper loadWallpaper");
		
        chatMessages.loadBackground(false);
        
		return null;
    }

    @Override
    protected void onPostExecute(Void data)
    {
		// apply the wallpaper
    	Logger.log("ShowWallpaper onPostExecute");
		chatMessages.displayWallpaper();
    }
}
