/*
 * Closes the SettingsSync screen when its view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SettingsSync sync;

    CloseClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        sync.finish();
    }
}
