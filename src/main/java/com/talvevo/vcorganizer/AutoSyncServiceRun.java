/*
 * Decides, each time it is created, whether to launch the NoteSync activity for an automatic sync,
 * then stops itself. It bails out when a first-run or other sync is active, holds a partial wake
 * lock, and opens the database. It then checks canSyncItem, the license, the autosync_enabled
 * setting, at least one enabled autosync row, the selected weekday, the time window and that the
 * screen is off. onDestroy releases the lock and the database.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Calendar;

public class AutoSyncServiceRun extends Service {

	ContactDatabase database;

	PowerManager.WakeLock wakeLock = null;

	Context context;

	/**
	 * The field is cleared so the next acquire builds a fresh lock.
	 */
	private void releaseDeviceLock() 
	{
		Logger.log("AutoSyncServiceRun ReleaseDeviceLock Releasing Lock");

		AppUtils.releaseWakeLock(this.wakeLock);
		wakeLock = null;
	}

	/**
	 * Any lock still held is released first, so the service holds at most one lock at a time.
	 */
	private void acquireDeviceLock(Context pContext) 
	{
		try {
			if (wakeLock != null) {
				Logger.log("AutoSyncServiceRun GetDeviceLockPartical WakeLock is not null, releasing the lock");
				releaseDeviceLock();
			}
			if (wakeLock == null) {
				Logger.log("AutoSyncServiceRun GetDeviceLockPartical Acquiring Lock");
				PowerManager pm = (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
				wakeLock  = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoSync Lock");
				AppUtils.acquireWakeLock(wakeLock);
			} else {
				Logger.log("AutoSyncServiceRun GetDeviceLockPartical WakeLock is not null.");
			}
		} catch (Exception ex) {
			Logger.log("AutoSyncServiceRun GetDeviceLockPartical Error:" + ex.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() 
	{
		// This check runs before the lock and database are taken, so onDestroy then finds a null
		// database.
		if (AppUtils.isFirstRun || (AppUtils.isAccountActive(this) && SyncSessionManager.isAnySyncRunning()))
		{
			Logger.log("Sync abort due to sync in progress.");
			stopSelf();
			return;
		}

		context = this;

		acquireDeviceLock(context);

		Logger.log("AutoSyncServiceRun OnCreate");

		database = new ContactDatabase(this);

		database.open();

		// A true result stops the service here, before any license or schedule check.
		if (AppUtils.canSyncItem(database))
		{
			releaseDeviceLock();
			stopSelf();
			return;
		}

		// Runs before the autoSyncLicensed flag is tested below.
		AppUtils.checkAutoSyncLicense(this, database);

		try 
		{
			// read whether autosync is enabled
			AppUtils.isLedOn = AppUtils.parseBoolean(database.getSetting("autosync_enabled", "", "True"));
		} 
		catch (Exception ex) 
		{
			// An unreadable setting disables the run; a missing one defaults to "True", which
			// enables it.
			AppUtils.isLedOn = false;

			Logger.log("AutoSyncServiceRun OnCreate Error:" + ex.getMessage());
		}


		if (AppUtils.autoSyncLicensed && AppUtils.isLedOn) 
		{
			try
			{
				// If this query throws, the error is logged and the sync checks continue.
				database.select("autosync", null, "enabled" +" ='True'");
				if (database.getRowCount() <=0)
				{
					Logger.log("AutoSyncService, there is not enabled autosync cleints, exit.");

					releaseDeviceLock();
					stopSelf();
					return;
				}
			}
			catch(Exception ex)
			{
				Logger.log("AutoSyncService, check client error:" + ex.getMessage());
			}
			
			Logger.log("============================");
			Logger.log("AutoSyncServiceRun Start");
			Logger.log("============================");	
			
			try 
			{
				Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
						Settings.System.WIFI_SLEEP_POLICY_NEVER);
			} 
			catch (Exception e) {
				Logger.log("Change Network Sleep Policy Error:" + e.getMessage());
			}		

			if (AppUtils.isFirstRun)
			{
				Logger.log("Sync not started, sync in progress.");
			}
			else
			{
				// Times are four-digit hour-minute strings compared as text, which orders
				// correctly only for equal-width zero-padded values such as "0900" < "1430" <
				// "2300".
				String strStartTime = database.getSetting("autosync_start", "", "0900");
				String strEndTime = database.getSetting("autosync_end", "", "2300");
				Calendar now = Calendar.getInstance();
				String strNow = AppUtils.formatHourMinute(now);

				int autosync_date = 0;
				boolean todayNeedSync = false;

				try {
					// An unparsable value leaves 0, which means sync every day.
					autosync_date = Integer.parseInt(database.getSetting("autosync_date", "", "0"));
				} catch (Exception ex) {
				}

				Logger.log("autosync_date:" + autosync_date);

				if (Logger.isEnabled()) 
				{
					Logger.log("Sync strNow:" + strNow);
					Logger.log("Sync strStartTime:" + strStartTime);
					Logger.log("Sync strEndTime:" + strEndTime);
				}

				// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and the mask uses bit 1<<(day-1);
				// for example, autosync_date 34 = 2+32 selects Monday and Friday.
				int currentWeekDay = now.get(Calendar.DAY_OF_WEEK);

				//0, then sync everyday.
				if (autosync_date <= 0)
				{
					todayNeedSync = true;
				}

				// 1
				// Sunday
				if ((autosync_date & 1) == 1) 
				{
					if (currentWeekDay == Calendar.SUNDAY)
					{
						todayNeedSync = true;
					}
				}

				// 2
				// Monday
				if ((autosync_date & 2) == 2) 
				{
					if (currentWeekDay == Calendar.MONDAY)
					{
						todayNeedSync = true;
					}
				}

				// 4
				// Tuesday
				if ((autosync_date & 4) == 4) 
				{
					if (currentWeekDay == Calendar.TUESDAY)
					{
						todayNeedSync = true;
					}
				}

				// 8
				// Wednesday
				if ((autosync_date & 8) == 8) 
				{
					if (currentWeekDay == Calendar.WEDNESDAY)
					{
						todayNeedSync = true;
					}
				}

				// 16
				// Thursday
				if ((autosync_date & 16) == 16) 
				{
					if (currentWeekDay == Calendar.THURSDAY)
					{
						todayNeedSync = true;
					}
				}

				// 32
				// Friday
				if ((autosync_date & 32) == 32) 
				{
					if (currentWeekDay == Calendar.FRIDAY)
					{
						todayNeedSync = true;
					}
				}

				// 64
				// Saturday
				if ((autosync_date & 64) == 64) 
				{
					if (currentWeekDay == Calendar.SATURDAY)
					{
						todayNeedSync = true;
					}
				}

				//
				//CHECK TIME/HOUR HERE
				//

				if (!todayNeedSync)
				{
					Logger.log("Sync not started, day not in selected sync day.");
				}
				else if (strNow.compareTo(strStartTime) >= 0 && strNow.compareTo(strEndTime) <= 0)
				{
					//
					// start the sync only while the screen is off.
					//
					boolean wasScreenOn = AppUtils.isReady();
					Logger.log("isScreenOn:" + wasScreenOn);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
					{
						// On ECLAIR_MR1 and later, this result replaces the value from
						// AppUtils.isReady.
						wasScreenOn = ScreenState.isScreenOn2(this);
						Logger.log("Version 7 isScreenOn:" + wasScreenOn);
					}

					if (wasScreenOn) 
					{
						Logger.log("wasScreenOn=true, do nothing");
					} 
					else 
					{
						Logger.log("wasScreenOn=false, start Sync Process");
						try
						{
							Intent intent = new Intent(getBaseContext(), NoteSync.class);
							// Starting an activity from a service context needs
							// FLAG_ACTIVITY_NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("AUTO_SYNC", true);
							getApplication().startActivity(intent);
						}
						catch(Exception e)
						{
							Logger.log("Start Sync Error:" + e.getMessage());
						}
					} //if (wasScreenOn)


				} //if (strNow.compareTo(strStartTime) >= 0 && strNow.compareTo(strEndTime) <= 0)
				else
				{
					Logger.log("Sync not started, time not in sync period.");
				}
			} //if (AppUtils.isFirstRun)

			// The lock is not released on this path; onDestroy releases it unless isFirstRun is
			// set.
			stopSelf();
			return;
		} 
		else 
		{
			if (!AppUtils.autoSyncLicensed)
				Logger.log("AutoSyncService is not licensed, stopping service.");

			if (!AppUtils.isLedOn)
				Logger.log("AutoSyncServiceRun is disabled, stopping service.");
		}

		releaseDeviceLock();
		stopSelf();
	}

	@Override
	public void onDestroy() 
	{
		Logger.log("AutoSyncServiceRun onDestroy");

		try 
		{			
			// Errors while releasing the lock or the database are swallowed so that teardown
			// always finishes.
			if (!AppUtils.isFirstRun)
				releaseDeviceLock();

			if (database != null)
			{
				database.close();
				database.release();
				database = null;
			}

		} 
		catch (Exception e) 
		{
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 		
	{
		return Service.START_NOT_STICKY;
	}
}
