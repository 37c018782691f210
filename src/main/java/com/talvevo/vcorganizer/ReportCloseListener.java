/*
 * Close button: finishes the report screen and then clears its report.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ReportCloseListener implements View.OnClickListener {

    final ReportShow activity;

    ReportCloseListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.clearReport();
    }
}
