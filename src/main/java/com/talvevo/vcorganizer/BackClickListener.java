package com.talvevo.vcorganizer;

/**
 * The calendar header's back button: it acts as the back key, so an open event list or a zoomed
 * week closes first (VCCalendar.onKeyDown).
 */
class BackClickListener extends HeaderBackClickListener {
    BackClickListener(VCCalendar calendar) {
        super(calendar);
    }
}
