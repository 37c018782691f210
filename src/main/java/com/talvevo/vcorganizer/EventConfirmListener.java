package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventConfirmListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final TaskItem event;
    EventConfirmListener(VCCalendar calendar, TaskItem event){
        this.calendar = calendar;
        this.event = event;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        if (event == null) {
            calendar.setIconForFile("");
        } else {
            calendar.setIconForItem(event, "");
        }

    }
}
