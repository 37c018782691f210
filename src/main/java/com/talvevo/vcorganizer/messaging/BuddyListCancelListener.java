/*
 * Dismisses the dialog it is attached to, whatever button index it receives.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

/**
 * Closes the buddy list dialog.
 */
class BuddyListCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
