/*
 * Keeps a background service that starts observer registration in a background task and removes
 * the observers and receiver when it is destroyed. Each start request sets the static running flag
 * and launches ObserverRegisterTask with this service, through TaskExecutor on Honeycomb and later
 * and plain execute before that. onDestroy clears running and tears down whichever of the file
 * observer, the two content observers and the receiver are non-null.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;

public class VCContentObserver extends Service {
	Handler handler = new Handler();
    Context context;
    /**
     * Static, so other classes can read it; true from the first start request until onDestroy.
     */
    public static boolean running = false;
    ContentChangeBroadcastRunnable contentHelper = new ContentChangeBroadcastRunnable(this);
    Handler delayHandler = new Handler();
    WidgetRefreshRunnable syncHelper = new WidgetRefreshRunnable(this);
    EventContentObserver eventObserver;
    ContactContentObserver contactObserver;
    FileObserver fileObserver;
    BroadcastReceiver receiver;

    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }

    private void handleIntent( Intent intent) {
    	Logger.log("VCContentObserver handleIntent");
        // onDestroy unregisters the content observers through this context.
        context = this;
        running = true;
        AsyncTask<Void, Void, Void> task = new ObserverRegisterTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TaskExecutor.executeTask(task);
		} else {
		    task.execute((Void[])null);
		}

    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
        Logger.log("VCContentObserver onDestroy");
    	running = false;
        // Each teardown step has its own try, so one failure still lets the later steps run.
        try {
            if (fileObserver != null)
                fileObserver.stopWatching();
        } catch (Exception e) {}

        try {
	        if (contactObserver !=  null) {
		        context.getContentResolver().unregisterContentObserver(contactObserver);
	            Logger.log("Contact unregistered");
	        }
        } catch (Exception e) {}

        try {
	        if (eventObserver !=  null) {
		    	context.getContentResolver().unregisterContentObserver(eventObserver);
	            Logger.log("Event unregistered");
	        }
        } catch (Exception e) {}

    	 try {
    	    if (receiver != null)
    	    	unregisterReceiver(receiver);
    	 } catch (Exception e) {}
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	// Older platforms deliver start requests here.
    	handleIntent(intent);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
    	// super is not called, and its default would call onStart, so handleIntent runs once per
    	// start.
    	handleIntent(intent);
        Logger.log("VCContentObserver onStartCommand");
        // After a kill the system may recreate the service with a null intent; handleIntent never
        // reads the intent.
        return START_STICKY;
    }

}
