package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class VCCalendarEnterKeyListener implements View.OnKeyListener {
    final VCCalendar calendar;

    VCCalendarEnterKeyListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both key down and key up land here; key down schedules a search.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
                this.calendar.scheduleSearch(true);
            return true;
        }

        return false;
    }
}
