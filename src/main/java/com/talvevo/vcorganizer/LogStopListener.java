/*
 * Turns off the logger's file writing when the dialog's positive button is pressed; any other
 * button returns with no effect.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class LogStopListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;

    LogStopListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        Logger.disableFileWriting();
    }
}
