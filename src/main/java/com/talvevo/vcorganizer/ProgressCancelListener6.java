package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ProgressCancelListener6 implements DialogInterface.OnCancelListener {
    final ProgressHandler3 progressHandler;

    ProgressCancelListener6(ProgressHandler3 progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
