/*
 * For any button, stores a comment date three days after the current moment through
 * AppSettings.setCommentDate.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Calendar;

class ExtendTrialThreeDaysListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    ExtendTrialThreeDaysListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar validTill = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over into the next month or year, so a click near year end
        // still lands three days later.
        validTill.add(Calendar.DAY_OF_YEAR, 3);
        AppSettings.setCommentDate(activity, validTill);
    }
}
