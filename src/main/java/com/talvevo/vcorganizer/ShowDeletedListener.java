/*
 * Filter button that asks the report screen for type 2 entries, which are shown with the delete
 * icon.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowDeletedListener implements View.OnClickListener {

    final ReportShow activity;

    ShowDeletedListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterReport(2);
    }
}
