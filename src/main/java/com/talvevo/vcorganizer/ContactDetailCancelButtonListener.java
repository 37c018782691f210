/*
 * Click handler tied to one contact detail activity; any tap finishes that activity, and the
 * clicked view is never read.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Closes the shared contact without saving it.
 */
class ContactDetailCancelButtonListener implements View.OnClickListener {
    final VCContactdetail activity;

    ContactDetailCancelButtonListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
