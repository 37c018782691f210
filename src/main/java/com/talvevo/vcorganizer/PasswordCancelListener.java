/*
 * Closes the password screen reporting RESULT_CANCELED, so the caller gets no new password.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;

/**
 * Leaves the password unchanged.
 */
class PasswordCancelListener implements View.OnClickListener {
    final VCChangePassword screen;

    PasswordCancelListener(VCChangePassword screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // The result is set before finish so the caller receives it.
        screen.setResult(Activity.RESULT_CANCELED);
        screen.finish();
    }
}
