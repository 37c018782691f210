/*
 * Pastes under a name chosen from a list dialog. The choice index picks an entry of names, which
 * is passed with the fixed flag to pasteNow. The dialog closes only if that succeeds, and an
 * out-of-range index is swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarStringChoiceListener implements DialogInterface.OnClickListener {
    final String[] names;
    final boolean flag;
    final VCCalendar calendar;

    VCCalendarStringChoiceListener(VCCalendar calendar, String[] names, boolean flag) {
        super();
        this.calendar = calendar;
        this.names = names;
        this.flag = flag;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            String name = this.names[which];
            this.calendar.pasteNow(this.flag, name);
            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
