/*
 * Runnable that opens the StartApp activity in a new task from the given service's context, then
 * stops that service after the launch is requested.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;

class StartAppRunnable implements Runnable {
	final StartAppService mService; 

	StartAppRunnable(StartAppService service) { 
		mService = service;
	} 

	@Override 
	public void run() {
		Logger.log("StartAppService Runnable"); 
		Intent startMainActivity = new Intent(mService.getBaseContext(),StartApp.class);
		startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mService.getApplication().startActivity(startMainActivity);
		mService.stopSelf(); 
	}
}
