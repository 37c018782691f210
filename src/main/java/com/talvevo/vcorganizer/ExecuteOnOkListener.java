/*
 * Calls activity.onOk only for the positive button, so negative, neutral or list-item clicks
 * return with no effect.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ExecuteOnOkListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    ExecuteOnOkListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        activity.onOk();
    }
}
