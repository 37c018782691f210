/*
 * Tracks screen on and off in process-wide static state. Screen off sets the screenOff flag that
 * activities check on resume, turns AppUtils.isAlarmOn off and clears AppUtils.currentDate, while
 * screen on turns isAlarmOn back on.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ScreenReceiver extends BroadcastReceiver {
    private static boolean screenOff = false;
    /**
     * Held only in memory, so the first screen-off after the process starts always runs the
     * recurring work.
     */
    private static Calendar lastRun = null;

    public static void clearScreenOff() {
        screenOff = false;
    }

    public static void setScreenOff() {
        screenOff = true;
    }
    
    public static boolean wasScreenOff() {
        return screenOff;
    }    
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	AppUtils.isAlarmOn=false;
            screenOff = true;
            AppUtils.currentDate = null;
            try
            {
            	boolean timeToRun = false;
            	if(lastRun==null) {
            		timeToRun=true;
            	}
            	else {
            		Calendar now = Calendar.getInstance();
            		// 48 hours is 172,800,000 ms, which fits in int range, so the product does not
            		// overflow.
            		long diffmills = now.getTimeInMillis() - lastRun.getTimeInMillis();
            		//run again once 48 hours have passed since the last run
            		if(diffmills>=(1000*60*60*48))
            			timeToRun = true;
            	}

            	if(timeToRun) {
                	// lastRun is set before the calls, so a failure in them still delays the next
                	// attempt by 48 hours.
                	lastRun = Calendar.getInstance();
            		AppUtils.triggerRecurringWorker(context);
            		AppUtils.scheduleNotificationAlarm(context);
            	}
            }
            catch(Exception e) {
            	Logger.log("ScreenReceiver Start Service Error:"+e.getMessage());
            }
        } 
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	AppUtils.isAlarmOn=true;
        }
    }
}
