/*
 * Filter button that asks the report screen for type 5 entries, which are shown with the pen icon.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowUpdatedListener implements View.OnClickListener {

    final ReportShow activity;

    ShowUpdatedListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterReport(5);
    }
}
