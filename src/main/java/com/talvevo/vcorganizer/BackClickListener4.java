package com.talvevo.vcorganizer;

import android.view.View;

class BackClickListener4 implements View.OnClickListener {

    final ReportShow activity;

    BackClickListener4(ReportShow activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
