/*
 * Click handler that asks the SettingsSync screen to open its report; the tapped view is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncPreviewClickListener implements View.OnClickListener {
    final SettingsSync sync;

    SyncPreviewClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        sync.openReport();
    }
}
