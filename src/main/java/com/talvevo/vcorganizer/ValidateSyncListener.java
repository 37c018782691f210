/*
 * Moves on to the move-to-account confirmation only when a stored account name exists.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ValidateSyncListener implements View.OnClickListener {
    final SettingsSync sync;

    ValidateSyncListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        String accName = AppUtils.getAccountName(sync.settingsStore);
        // A null or empty account name makes the click do nothing.
        if (!AppUtils.isNullOrEmpty(accName)) {
            sync.confirmMoveToAccount();
        }
    }
}
