/*
 * Confirm handler for the encryption-password dialog. It trims the password, confirmation and hint
 * fields and checks them in order: both passwords must be non-empty, the first must be at least
 * six characters, and the two must match. The first failed check shows a message, unchecks the
 * encryption checkbox and stops. Only when all three checks pass are the password and hint handed
 * to confirmEncryptToggle.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

class EncryptionPasswordListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final EditText passwordField;
    final EditText confirmField;
    final EditText hintField;

    EncryptionPasswordListener(VCSettings settings, EditText passwordField, EditText confirmField,
                               EditText hintField) {
        this.settings = settings;
        this.passwordField = passwordField;
        this.confirmField = confirmField;
        this.hintField = hintField;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Read the passwords and check
            String secret1 = passwordField.getText().toString().trim();
            String secret2 = confirmField.getText().toString().trim();
            String hint = hintField.getText().toString().trim();

            // An empty field and a short password show the same "too short" message.
            if (AppUtils.isNullOrEmpty(secret1) || AppUtils.isNullOrEmpty(secret2)) {
                AppUtils.showMessageDialog(settings, settings.getString(R.string.lb_encryption_password),
                        settings.getString(R.string.lb_encryption_password_too_short));

                settings.encryptCheck.setChecked(false);
                return;
            }

            // Length is counted after trimming, so " abc12 " (5 characters) is rejected even with
            // spaces around it.
            if (secret1.length() < 6) {
                AppUtils.showMessageDialog(settings, settings.getString(R.string.lb_encryption_password),
                        settings.getString(R.string.lb_encryption_password_too_short));

                settings.encryptCheck.setChecked(false);
                return;
            }

            if (!AppUtils.isEqualNullSafe(secret1, secret2)) {
                AppUtils.showMessageDialog(settings, settings.getString(R.string.lb_encryption_password),
                        settings.getString(R.string.lb_encryption_password_not_match));

                settings.encryptCheck.setChecked(false);
                return;
            }

            // The hint may be empty; only the two password fields are checked. Any exception here
            // is swallowed and leaves the checkbox as it was.
            settings.confirmEncryptToggle(secret1, hint);
        } catch (Exception e) {
        }
    }
}
