package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

/**
 * Reschedules every alarm. Any exception thrown there is caught and logged.
 */
class ScheduleAlarmsClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    ScheduleAlarmsClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.scheduleAllAlarms(calendar);
        } catch (Exception e) {
            Log.e("ScheduleAlarmsClickListener", "Failed to schedule alarms", e);
        }
    }
}
