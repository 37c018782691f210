/*
 * Handles a click on its header button by asking the VCCalendar it was built with to create a new
 * task.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Header button that opens a new task.
 */
class AddTaskHeaderClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    AddTaskHeaderClickListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        calendar.createTask();
    }
}
