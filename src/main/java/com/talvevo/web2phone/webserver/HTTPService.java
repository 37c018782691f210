/*
 * Android service that keeps the embedded web server running and shows a notification while it
 * runs. The server thread is created in onCreate and started in onStartCommand. onDestroy stops it
 * and removes the notification. Notification id 1 is used by both notify and cancel, so the two
 * calls must keep the same id.
 */
package com.talvevo.web2phone.webserver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvevo.vcorganizer.NotificationChannelHelper;
import com.talvevo.vcorganizer.R;

public class HTTPService extends Service 
{

	private NotificationManager notificationManager = null;
	private WebServerThread server = null;
	/**
	 * The "Web" channel is created before the builder uses it, and tapping the notification brings
	 * WebActivity back as a single top instance.
	 */
	@SuppressWarnings("deprecation")
	
	private void showStartedNotification() 
	{
		CharSequence title = getString(R.string.service_started);

		Intent notificationIntent = new Intent(this, WebActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationChannelHelper.createChannel(notificationManager,"Web");
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this,"Web");
		notification.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notificationicon).setContentTitle(getString(R.string.notification_started_title)).setContentText(getString(R.string.notification_started_text)).setContentIntent(pendingIntent);

		notificationManager.notify(1, notification.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() 
	{
		super.onCreate();
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Android calls onCreate before onStartCommand, so server is set when startServer runs.
		server = new WebServerThread(this, notificationManager);
	}

	@Override
	public void onDestroy() 
	{
		server.stopServer();

		notificationManager.cancel(1);
		
		notificationManager = null;

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		server.startServer();

		showStartedNotification();

		// START_STICKY asks the system to recreate the service if it is killed, which starts the
		// server again.
		return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		return super.onUnbind(intent);
	}
}
