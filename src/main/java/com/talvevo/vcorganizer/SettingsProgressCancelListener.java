/*
 * Its onCancel body is empty. SettingsProgressHandler installs a new instance on each progress
 * update, and cancelling only closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SettingsProgressCancelListener implements DialogInterface.OnCancelListener {
    final SettingsProgressHandler progressHandler;

    SettingsProgressCancelListener(SettingsProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
