/*
 * For any button, takes the current time, moves it fifty years ahead and stores that as the
 * comment date through AppSettings.setCommentDate.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Calendar;

class ExtendTrialListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    ExtendTrialListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar validTill = Calendar.getInstance();
        validTill.add(Calendar.YEAR, 50);
        AppSettings.setCommentDate(activity, validTill);
    }
}
