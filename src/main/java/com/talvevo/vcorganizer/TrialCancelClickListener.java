package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;

class TrialCancelClickListener implements View.OnClickListener {
    final TrialReminder reminder;

    TrialCancelClickListener(TrialReminder reminder) {
        this.reminder = reminder;
    }

    /**
     * Declines the trial: the caller gets RESULT_CANCELED and closes.
     */
    public void onClick(View v) {
        reminder.setResult(Activity.RESULT_CANCELED);
        reminder.finish();
    }
}
