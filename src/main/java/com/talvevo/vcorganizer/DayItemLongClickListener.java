/*
 * Handles long presses on a day grid. In mode 0, it selects a date in the current month and opens
 * the create menu for it. In other modes, it offers actions for the items under the finger at the
 * touched date and time.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

class DayItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VCCalendar calendar;

    DayItemLongClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // Long presses are ignored during a zoom or scroll, and in the grid's last cell.
            if (calendar.weekGallery.isZooming() || calendar.weekGallery.scrolling) {
                return false;
            }
            LinearLayout day = (LinearLayout) view;
            DayWeekView gridView = (DayWeekView) day.findViewWithTag("cd");
            if (gridView.isInLastCell(gridView.lastTouchX, gridView.lastTouchY)) {
                return false;
            }
            calendar.weekAdapter.setLastTouchView(gridView);
            // Hits and the touched date and time are gathered before the mode check, but only
            // modes other than 0 pass them on.
            ArrayList<Integer> hits = new ArrayList<>();
            gridView.getHitItems(gridView.lastTouchX, gridView.lastTouchY, hits);
            Calendar cal = gridView.getDateTimeAt(gridView.lastTouchX, gridView.lastTouchY);
            if (calendar.calendarMode != 0) {  // day and week view
                calendar.selectActionMenuFromHits(hits, cal);
            } else {
                // In mode 0, a date outside the current month triggers nothing except the position
                // update below.
                if ((AppUtils.isSameMonth(calendar.currentDate, cal))) {
                    calendar.currentDate = (Calendar) cal.clone();
                    gridView.setSelectedDate(cal, true);
                    if (calendar.eventListVisible) {
                        calendar.printEventsForDate(cal);
                    }
                    calendar.showCreateMenu(AppUtils.formatDateKey(cal));
                }
            }

            gridView.setSelectedPosition(gridView.lastTouchX, gridView.lastTouchY);
            // Every path returns false, so the long press is reported as not consumed.
            return false;
        } catch (Exception e) {
            Logger.log(" vcCalendar setOnItemLongClickListener Error:" + e.getMessage());
        }
        return false;
    }
}
