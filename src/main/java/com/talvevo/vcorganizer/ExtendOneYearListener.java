/*
 * Dialog listener that stores a comment date fifty years after the current time through
 * AppSettings.setCommentDate, whichever button is pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Calendar;

class ExtendOneYearListener implements DialogInterface.OnClickListener {
    final VCMain main;

    ExtendOneYearListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 50); // disable for fifty years
        AppSettings.setCommentDate(main, c);
    }
}
