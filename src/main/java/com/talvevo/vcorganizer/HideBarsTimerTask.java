package com.talvevo.vcorganizer;

import java.util.TimerTask;

/**
 * Runs on the timer thread; hideNavigationBars moves the work to the UI thread.
 */
class HideBarsTimerTask extends TimerTask {
    final VCCalendar calendar;

    HideBarsTimerTask(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void run() {
        calendar.hideNavigationBars();
    }
}
