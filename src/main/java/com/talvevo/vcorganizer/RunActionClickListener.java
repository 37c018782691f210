/*
 * Dialog button handler that, on any button, asks the sync screen to show its
 * cannot-find-SyncCenter message.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RunActionClickListener implements DialogInterface.OnClickListener {

    final NoteSync owner;

    RunActionClickListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.showCannotFindSyncCenter();
    }

}
