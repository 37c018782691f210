package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SettingsProgressCancelListener implements DialogInterface.OnCancelListener {
    final ProgressHandler3 progressHandler;

    SettingsProgressCancelListener(ProgressHandler3 progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
