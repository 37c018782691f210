/*
 * Cancel listener that ProgressMessageHandler attaches to the progress dialog on action 11; its
 * onCancel runs no code.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MainTabProgressCancelListener implements DialogInterface.OnCancelListener {

    final ProgressMessageHandler handler;

    MainTabProgressCancelListener(ProgressMessageHandler progressMessageHandler) {
        handler = progressMessageHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
