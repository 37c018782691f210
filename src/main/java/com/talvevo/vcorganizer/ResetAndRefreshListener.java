package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ResetAndRefreshListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    ResetAndRefreshListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Reset runs first so the following refresh shows the reset filters; other buttons do
        // nothing.
        activity.resetFilters();
        activity.refreshViews();
    }
}
