/*
 * Dialog listener that stores a comment date three days after the current time, whichever button
 * is pressed. Adding to DAY_OF_YEAR carries into later months and years.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Calendar;

class ExtendThreeDaysListener implements DialogInterface.OnClickListener {
    final VCMain main;

    ExtendThreeDaysListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 3); //  three days
        AppSettings.setCommentDate(main, c);
    }
}
