package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;

class TrialTryClickListener implements View.OnClickListener {
    final TrialReminder reminder;

    TrialTryClickListener(TrialReminder reminder) {
        this.reminder = reminder;
    }

    /**
     * Goes on with the trial: the caller gets RESULT_OK.
     */
    public void onClick(View v) {
        reminder.setResult(Activity.RESULT_OK);
        reminder.finish();
    }
}
