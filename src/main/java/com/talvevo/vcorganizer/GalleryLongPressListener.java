package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A long press on the gallery outside any item shows the navigation bars.
 */
class GalleryLongPressListener implements View.OnLongClickListener {
    final VCCalendar calendar;

    GalleryLongPressListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public boolean onLongClick(View v) {
        calendar.showNavigationBars(true);
        return true;
    }
}
