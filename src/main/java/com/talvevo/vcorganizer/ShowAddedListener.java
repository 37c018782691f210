/*
 * Filter button that asks the report screen for type 1 entries, which are shown with the add icon.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowAddedListener implements View.OnClickListener {

    final ReportShow activity;

    ShowAddedListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterReport(1);
    }
}
