/*
 * Click handler that asks the SettingsSync screen to create its test contact; the tapped view is
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncCreateTestClickListener implements View.OnClickListener {
    final SettingsSync sync;

    SyncCreateTestClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        sync.createTestContact();
    }
}
