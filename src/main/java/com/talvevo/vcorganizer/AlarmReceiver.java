/*
 * Schedules one wake-up broadcast back to this receiver and, when it arrives, opens the contact
 * database to report due reminders and schedule the next ones unless the no_reminder setting is
 * true. A second, package-qualified RECURRING action starts RecurringService instead. The action
 * string built in createPendingIntent must match the one tested in onReceive.
 */
package com.talvevo.vcorganizer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	
    /**
     * The same target, action and request code 0 give every call the same PendingIntent identity,
     * and FLAG_CANCEL_CURRENT cancels the old one before a new one is made, so at most one
     * reminder alarm is pending.
     */
    private static PendingIntent createPendingIntent(Context context) 
    {
      Intent intent = new Intent(context, AlarmReceiver.class);
      
      String actionName = AppUtils.getPackageNameCached(context) + ".action.ALARM";
      intent.setAction(actionName);
      
      return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
      
    public static void scheduleAlarm(Context context, Calendar calendar, boolean repeat)
    {
      Logger.log("AlarmReceiver will alarmclock at:" 
    	    + AppUtils.formatDateTimeNoSeconds(calendar));
      
      PendingIntent pendingIntent = createPendingIntent(context);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      //cancel previous alarms, if exists
      alarmManager.cancel(pendingIntent);
      
      // The repeat flag is passed only to AlarmScheduler; below M a single exact RTC_WAKEUP alarm
      // is set at the calendar's wall-clock time.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
    	  AlarmScheduler.scheduleAlarm(alarmManager, calendar, pendingIntent, repeat);
      }
      else
      {
    	  alarmManager.setExact(AlarmManager.RTC_WAKEUP, 
    			  calendar.getTimeInMillis(), pendingIntent);
      }
    }
 	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		Logger.log("AlarmReceiver onReceive:" + 
				 AppUtils.formatDateTimeNoSeconds(Calendar.getInstance())
				 + ", "
				 + intent.getAction());
		
		if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".action.ALARM"))
		{
			Logger.log("AlarmReceiver onReceived.");
			
			try
			{
				Logger.log("AlarmReceiver Executing");
				ContactDatabase appDB = new ContactDatabase(context);
				appDB.open();
				
				// The default "False" means reminders run when the setting has never been stored.
				String suppress = appDB.getSetting("no_reminder", "", "False");

				if (!AppUtils.parseBoolean(suppress))
				{
					// Due reminders are reported before the next ones are scheduled.
					appDB.notifyReminders();
					appDB.scheduleReminders();
				}
				
				appDB.close();

			Logger.log("AlarmReceiver Done");
			}
			catch(Exception e)
			{
				Logger.log("AlarmReceiver Error:" + e.getMessage());
			}
		}
		// The daily work that AppUtils.triggerRecurringWorker arms runs in RecurringService.
		else if (intent.getAction().equals(AppUtils.getPackageNameCached(context) + ".RECURRING"))
		{
			context.startService(new Intent(context, RecurringService.class));
		}
	}
 }
