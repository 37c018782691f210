/*
 * Schedules one wake-up alarm at the wall-clock time held in the given Calendar. The flag chooses
 * the call: an exact alarm that may fire while idle, or an alarm-clock entry.
 */
package com.talvevo.vcorganizer;

import android.app.AlarmManager;
import android.app.PendingIntent;

import java.util.Calendar;

public class AlarmScheduler {
    public static void scheduleAlarm(AlarmManager alarmMgr, Calendar nowDate, PendingIntent pendingIntent, boolean exactAlarmPermitted) {
        if (!exactAlarmPermitted) {
            Logger.log("API32 setExactAndAllowWhileIdle");
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nowDate.getTimeInMillis(), pendingIntent);
            return;
        }

        Logger.log("API32 setAlarmClock");
        // One PendingIntent serves as both the alarm clock's show intent and the operation fired
        // at the trigger time.
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nowDate.getTimeInMillis(), pendingIntent);
        alarmMgr.setAlarmClock(alarmClockInfo, pendingIntent);
    }
}
