/*
 * Back button listener that finishes its ReportShow activity on any click.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ReportBackClickListener implements View.OnClickListener {

    final ReportShow activity;

    ReportBackClickListener(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
