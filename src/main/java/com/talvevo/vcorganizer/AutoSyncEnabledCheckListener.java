/*
 * Stores the auto-sync checkbox state as a setting, mirrors it into AppUtils.isLedOn, and then
 * calls AppUtils.setMainIdFlag with the owning screen and its database.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class AutoSyncEnabledCheckListener implements View.OnClickListener {

    final AutoSyncManage manage;
    AutoSyncEnabledCheckListener(AutoSyncManage vcCalendar) {
        manage = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = false;
        if (((CheckBox) v).isChecked()) {
            // The state is saved as the text True or False under an empty second argument, not as
            // a boolean.
            manage.syncDb.saveSetting("autosync_enabled", "", "True");
            enabled = true;
        } else {
            manage.syncDb.saveSetting("autosync_enabled", "", "False");
        }
        AppUtils.isLedOn = enabled;
        AppUtils.setMainIdFlag(manage, manage.syncDb);
    }
}
