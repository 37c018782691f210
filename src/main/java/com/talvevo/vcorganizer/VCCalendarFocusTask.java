package com.talvevo.vcorganizer;

/**
 * Moves focus to the calendar's search field; a failure is only logged.
 */
class VCCalendarFocusTask implements Runnable {
    final VCCalendar calendar;

    VCCalendarFocusTask(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void run() {
        try {
            calendar.searchText.requestFocus();
        } catch(Exception e) {
            Logger.log("Failed to request focus");
        }
    }
}
