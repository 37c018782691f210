/*
 * Click handler that closes the activity it was given.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen without a change.
 */
class CancelClickListener implements View.OnClickListener {
    final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // setResult comes first because a result set after finish no longer reaches the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
