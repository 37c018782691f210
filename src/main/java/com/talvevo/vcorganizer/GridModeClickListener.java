/*
 * Switches the day or week layout between time and grid display by discarding the adapter and
 * redrawing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class GridModeClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    GridModeClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            // isTimeMode is read before the change. That value picks the icon (caltime when false,
            // calgrid when true) and is stored only in mode 1 or mode 2.
            boolean isGrid = calendar.isTimeMode();
            // The adapter is released and set to null, so refresh() rebuilds the view in the new layout.
            if (calendar.weekAdapter != null)
                calendar.weekAdapter.refreshLastTouchView();
            calendar.weekAdapter = null;
            if (!isGrid)
                calendar.timeGridIcon.setImageResource(R.drawable.caltime);
            else
                calendar.timeGridIcon.setImageResource(R.drawable.calgrid);
            if (calendar.calendarMode == 1)
                NetworkUtils.setGridModeNotes(calendar, isGrid);
            if (calendar.calendarMode == 2)
                NetworkUtils.setGridModeDay(calendar, isGrid);
            calendar.refresh();

        } catch (Exception e) {
            Logger.log("llGridMode setOnClickListener Error:" + e.getMessage());
        }
    }
}
