/*
 * Cancel handler for the encryption-password dialog. It unchecks the settings screen's encryption
 * checkbox so the toggle does not show as on when no password was set.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EncryptionCancelListener implements DialogInterface.OnClickListener {
    final VCSettings settings;

    EncryptionCancelListener(VCSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        settings.encryptCheck.setChecked(false);
    }
}
