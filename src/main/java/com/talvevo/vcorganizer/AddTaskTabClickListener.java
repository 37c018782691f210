package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tab bar button that opens a new task.
 */
class AddTaskTabClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    AddTaskTabClickListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        calendar.createTask();
    }
}
