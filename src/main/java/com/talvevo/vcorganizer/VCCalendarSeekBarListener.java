/*
 * Sets how many days the calendar shows from a zoom seek bar, where progress 0 means one day.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.widget.SeekBar;

class VCCalendarSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VCCalendar calendar;

    VCCalendarSeekBarListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Only changes made by the user update visibleDays and refresh; programmatic progress
            // changes just relabel.
            if (fromUser) {
                calendar.visibleDays = progress + 1;
                // The adapter and its last touched view receive the new count only when such a
                // view exists; refresh runs either way.
                if (calendar.weekAdapter.getLastTouchView() != null) {
                    calendar.weekAdapter.setDaysShown(calendar.visibleDays);
                    calendar.weekAdapter.getLastTouchView().setNumDays(calendar.visibleDays);
                }

                calendar.refresh();
            }

            // For example, progress 6 shows "7d".
            calendar.zoomLabel.setText(Integer.toString(progress + 1) + "d");
        } catch (Exception e) {
            Log.v("TEST", "onProgressChanged Error :" + e.getMessage());
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
