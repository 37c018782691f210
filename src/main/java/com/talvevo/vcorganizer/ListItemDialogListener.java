/*
 * Handles a pick from the backup name list: the entry at the chosen index is cast to String and
 * passed as the name to restoreWithPassword, with a null value and the true flag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.List;

class ListItemDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final List driveListItems;
    ListItemDialogListener(VCSettings settings, List driveListItems){
        this.settings=settings;
        this.driveListItems=driveListItems;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.restoreWithPassword(null,true,(String)driveListItems.get(which));
    }
}
