/*
 * Answers the buttons of a confirmation dialog owned by AutoSyncManage. The positive button starts
 * the NoteSync activity for an ad hoc sync with the activity's stored host name, and the negative
 * button closes the dialog with no action.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class AdhocSyncListener implements DialogInterface.OnClickListener {
    final AutoSyncManage activity;

    AdhocSyncListener(AutoSyncManage act) {
        activity = act;

    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(activity.getBaseContext(), NoteSync.class);
                intent.putExtra("HOSTNAME",activity.syncHostName);
                intent.putExtra("ADHOC_SYNC",true);
                activity.startActivityForResult(intent, 1);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Do nothing
                break;
        }
    }
}
