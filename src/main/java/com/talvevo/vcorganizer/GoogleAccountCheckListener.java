/*
 * Saves the checkbox state as the Google Tasks auto-sync setting in the account screen's
 * contactDatabase.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class GoogleAccountCheckListener implements View.OnClickListener {
    final SelectGoogleAccount account;

    GoogleAccountCheckListener(SelectGoogleAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        AppSettings.setGoogleTasksAutoSync(account.contactDatabase, checkBox.isChecked());
    }
}
