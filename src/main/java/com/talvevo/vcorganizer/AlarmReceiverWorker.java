/*
 * Background worker that logs the current time and runs AlarmReminderTask, then reports success.
 */
package com.talvevo.vcorganizer;

import androidx.work.Worker;

import java.util.Calendar;

public class AlarmReceiverWorker extends Worker {

    public AlarmReceiverWorker() 
    {
    }

    @Override
    public Result doWork() 
    {
		Logger.log("AlarmReceiver doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

		ViewUtils.executeTask(new AlarmReminderTask(this));
		
        return Result.SUCCESS;
    }
}
