package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Ignores every click. The stored calendar is never read.
 */
class EmptyDialogListener3 implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    EmptyDialogListener3(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
