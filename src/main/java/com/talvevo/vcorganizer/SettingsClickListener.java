package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

/**
 * Reschedules every alarm. Any exception thrown there is caught and logged.
 */
class SettingsClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    SettingsClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.scheduleAllAlarms(calendar);
        } catch (Exception e) {
            Log.e("SettingsClickListener", "Failed to schedule alarms", e);
        }
    }
}
