/*
 * Starts an attachment sync on a background thread only when the account is active, messaging is
 * connected and no first-run sync is going on. In the first-run case it asks AttachmentUtils to
 * start the service again before stopping. onDestroy releases whatever wake lock and database the
 * service holds.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.talvevo.vcorganizer.messaging.MessageHelper;

public class AttachmentsService extends Service 
{ 
	Context context;

	ContactDatabase database;	

	PowerManager powerManager;
	
	PowerManager.WakeLock wakeLock;

	/**
	 * Static, so the value is shared by every instance of the service and outlives any one of
	 * them.
	 */
	public static int pendingCount = 0;

	public static boolean running = false;

	/**
	 * Releases the wake lock and drops the power manager reference.
	 */
	final void releaseResources() 
	{
		Logger.log("AttachmentsService ReleaseResources");
		
		try
		{
			if (wakeLock != null) 
			{
				wakeLock.release();
			}

			powerManager = null;
			wakeLock = null;
		}
		catch(Exception ex)
		{
			Logger.log("AttachmentsService ReleaseResources Error:" + ex.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.log("AttachmentsService onCreate");

		context = this;
		
		if (!AppUtils.isAccountActive(context))
		{
			//
			// instant messaging is not configured on this device, exit.
			//
			com.talvevo.vcorganizer.Logger.log("AttachmentsService IM is not configured, exit.");
			stopSelf();
			return;
		}
		else if (!MessageHelper.isConnected(context))
		{
			Logger.log("AttachmentsService IM is not connected, exit.");
			stopSelf();
			return;
		}
		else if (AppUtils.isFirstRun)
		{
			Logger.log("AttachmentsService, sync in progress, exit.");
			
			// The service is started again later instead of running now, so attachments are not
			// skipped while the first sync runs.
			AttachmentUtils.startAttachmentsService(context, 900);
			
			stopSelf();
			return;
		}		
				
		// onCreate runs on the main thread, so the sync runs on its own named thread.
		new Thread(null, syncRunnable, "AttachmentsService").start();		
	}

	@Override
	public void onDestroy() 
	{		
		Logger.log("AttachmentsService onDestory()");

		releaseResources();

		//Close database
		try
		{			
			// The database is released before it is closed, and only when it was set.
			if (database != null)
			{
				database.release();
				database.close();
				database = null;
			}
		}
		catch(Exception e)
		{
			Logger.log("AttachmentsService Release database Error:" + e.getMessage());
		}
	}

	/**
	 * Built when the service is constructed, before onCreate, so the task holds the service before
	 * context is assigned.
	 */
	private Runnable syncRunnable = new AttachmentSyncTask(this);

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) 
	{
		// All work starts in onCreate, so further start requests while the service exists do not
		// start another sync.
		return Service.START_NOT_STICKY;
	}
}
