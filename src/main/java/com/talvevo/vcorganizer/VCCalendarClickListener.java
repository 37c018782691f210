/*
 * On any click of its view, opens the calendar's task list menu through showTaskListMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class VCCalendarClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    VCCalendarClickListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(View view) {
        calendar.showTaskListMenu();
    }
}
