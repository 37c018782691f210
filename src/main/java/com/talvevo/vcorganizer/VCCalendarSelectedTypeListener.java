/*
 * Offers the same date actions as VCCalendarOptionListener, picked from a list dialog. The choice
 * index selects from ids, so ids {1, 21} with which 1 gives 21, a copyRow call with false. Ids 1
 * and 3 set currentDate from the text first. The dialog is dismissed unless an action or an
 * out-of-range index throws.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarSelectedTypeListener implements DialogInterface.OnClickListener {
    final int[] ids;
    final String text;
    final VCCalendar calendar;

    VCCalendarSelectedTypeListener(VCCalendar calendar, int[] ids, String text) {
        super();
        this.calendar = calendar;
        this.ids = ids;
        this.text = text;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            int actionId = this.ids[which];
            if(actionId == 1) {
                this.calendar.currentDate = AppUtils.parseDate2(this.text);
                this.calendar.createEvent();
            }

            if(actionId == 3) {
                this.calendar.currentDate = AppUtils.parseDate2(this.text);
                this.calendar.createTask();
            }

            if(actionId == 21) {
                this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType, this.text,
                        this.calendar.selectCopy, false);
            }

            if(actionId == 24) {
                this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType, this.text,
                        this.calendar.selectCopy, true);
            }

            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
