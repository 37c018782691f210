package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

/**
 * The buddy list is shown for reading only; a tap on a row closes it.
 */
class BuddyListClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
