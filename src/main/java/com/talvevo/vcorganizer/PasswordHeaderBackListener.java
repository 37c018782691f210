package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;

/**
 * The header's back button closes the screen without a result.
 */
class PasswordHeaderBackListener implements View.OnClickListener {
    final Activity activity;

    PasswordHeaderBackListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
