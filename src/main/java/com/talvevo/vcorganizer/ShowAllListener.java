/*
 * Filter button that asks the report screen for filter 0, which ImportReport treats as no filter.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowAllListener implements View.OnClickListener {

    final ReportShow activity;

    ShowAllListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterReport(0);
    }
}
