package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * The header's back button acts as the device back key of the screen that shows it.
 */
class HeaderBackClickListener implements View.OnClickListener {
    final Activity activity;

    HeaderBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
