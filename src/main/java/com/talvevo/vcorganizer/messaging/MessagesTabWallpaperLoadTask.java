/*
 * Runs the fragment's wallpaper loading, with false as its argument, on a background thread, then
 * calls displayWallpaper on the main thread.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.AsyncTask;

import com.talvevo.vcorganizer.Logger;

class MessagesTabWallpaperLoadTask extends AsyncTask<Void, Integer, Void> {
	final MessagesTabFragment fragment;
	MessagesTabWallpaperLoadTask(MessagesTabFragment fragment) {
		this.fragment = fragment;
	}
	
	protected Void loadWallpaper(Void... voids) {
		Logger.log("ShowWallpaper loadWallpaper");
		// Nothing is caught here, so an exception from loadWallpaper leaves doInBackground and
		// displayWallpaper is not reached.
		this.fragment.loadWallpaper(false);	
		return null;
	}

	protected void showWallpaper(Void result) {
		Logger.log("ShowWallpaper onPostExecute");	
		this.fragment.displayWallpaper();
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		return this.loadWallpaper(voids);
	}
	@Override
	protected void onPostExecute(Void result) {
		this.showWallpaper(result);
	}
}
