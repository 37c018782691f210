/*
 * Handles the confirm press of a backup-password prompt. It trims the typed password and builds
 * its checksum. It compares that with the checksum read for the stored password, and starts a
 * restore on the settings screen only when the two are equal. A mismatch shows an invalid-password
 * message, an empty entry does nothing, and any exception shows a generic failure message.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

class BackupPasswordListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final EditText passwordField;
    /**
     * Used twice: to look up the saved checksum, and as the second argument of runRestore beside
     * the typed password.
     */
    final String storedPassword;

    BackupPasswordListener(VCSettings settings, EditText passwordField, String storedPassword) {
        this.settings = settings;
        this.passwordField = passwordField;
        this.storedPassword = storedPassword;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        try {
            String secret1 = passwordField.getText().toString().trim();
            if (!AppUtils.isNullOrEmpty(secret1)) {
                // Check first
                String tmpStr = BackupManager.makePasswordCheckSum(secret1);

                String checkSum = BackupManager.readBackupCheckSum(storedPassword);

                // Both checksums come from BackupManager, so a null on either side yields "no
                // match" rather than an exception.
                if (AppUtils.isEqualNullSafe(checkSum, tmpStr)) {
                    settings.runRestore(secret1, storedPassword, false, null);
                } else {
                    AppUtils.showMessageDialog(settings, settings.getString(R.string.backup_password),
                            settings.getString(R.string.dg_invalid_password));
                }
            }
        } catch (Exception e) {
            AppUtils.showMessageDialog(settings, settings.getString(R.string.backup_password), settings.getString(R.string.failed));
        }
    }
}
