/*
 * Click handler for the alarm clock check box: it stores the box's checked state first, then asks
 * AppUtils to reschedule the notification alarm for the settings screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxUpdateListener implements View.OnClickListener {
    final VCSettings settings;
    CheckBoxUpdateListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        CheckBox cb;
        cb = (CheckBox) v;
        AppSettings.setUseAlarmClock(settings.store,cb.isChecked());
        AppUtils.scheduleNotificationAlarm(settings);
    }
}
