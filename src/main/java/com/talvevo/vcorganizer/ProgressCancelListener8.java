package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Cancel listener for the progress dialog; cancelling runs no code of its own.
 */
class ProgressCancelListener8 implements DialogInterface.OnCancelListener {

    final ProgressMessageHandler handler;

    ProgressCancelListener8(ProgressMessageHandler progressMessageHandler) {
        handler = progressMessageHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
