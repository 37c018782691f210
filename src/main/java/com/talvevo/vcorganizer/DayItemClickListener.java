/*
 * Handles taps on a day page of the gallery. The page's grid view resolves the last touch point
 * into a date or time. In mode 0, a tap selects a date or changes month. In other modes, a tap
 * opens the tapped item, offers a list when several items overlap, or schedules a double tap for
 * an empty spot. Every branch reads and updates the calendar's shared currentDate.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

class DayItemClickListener implements AdapterView.OnItemClickListener {

    final VCCalendar calendar;
    DayItemClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // Taps during a zoom or scroll are ignored, and so are taps before an adapter exists;
            // the adapter check also guards setLastTouchView below.
            if (calendar.weekGallery.isZooming() || calendar.weekGallery.scrolling) {
                return;
            }
            if (calendar.weekAdapter == null)
                return;
            // The tapped item is a LinearLayout holding the grid view tagged cd. The grid's own
            // last touch coordinates, not pos, decide what was hit.
            LinearLayout day = (LinearLayout) view;
            DayWeekView gridView = (DayWeekView) day.findViewWithTag("cd");
            calendar.weekAdapter.setLastTouchView(gridView);
            // For a tap in the grid's last cell, a point with no date opens the goto dialog.
            // Otherwise the gallery is unlocked and mode 0 is entered at that date.
            if (gridView.isInLastCell(gridView.lastTouchX, gridView.lastTouchY)) {
                Calendar cal = gridView.getCalendarDate(gridView.lastTouchX, gridView.lastTouchY);
                if (cal == null) {
                    calendar.showGotoDialog();
                    return;
                }
                calendar.currentDate = (Calendar) cal.clone();
                calendar.weekGallery.unlock();
                calendar.switchToMode(0);
                return;
            }
            // Touches that map to no date or time are dropped.
            Calendar cal = gridView.getDateTimeAt(gridView.lastTouchX, gridView.lastTouchY);
            if (cal == null) {
                return;
            }
            // The cloned date is stored first, so the header and body branches below read the
            // tapped date and time from currentDate.
            if (calendar.calendarMode != 0) {  // day and week view
                calendar.currentDate = (Calendar) cal.clone();
                ArrayList<Integer> hits = new ArrayList<>();
                // In the header area, only all-day hits are collected, and the list is not read
                // afterwards; a double tap is scheduled with the date key. In every
                // scheduleDoubleTap call here, y is shifted by the gallery's top edge.
                if (gridView.isInHeaderArea(gridView.lastTouchX, gridView.lastTouchY)) {
                    gridView.getHitAllDays(gridView.lastTouchX, gridView.lastTouchY, hits);
                    calendar.scheduleDoubleTap((int) gridView.lastTouchX, ((int) gridView.lastTouchY + calendar.weekGallery.getTop()), AppUtils.formatDateKey(calendar.currentDate), false);
                } else {
                    gridView.getHitItems(gridView.lastTouchX, gridView.lastTouchY, hits);
                    // A single hit opens by item type: 0 opens the event editor, 1 the task
                    // editor, 2 the contact detail; any other type does nothing. Several hits open a
                    // list to choose from.
                    if (hits.size() == 1) {
                        EventWrapper hit = calendar.calBuffer.get(hits.get(0));
                        if (hit.getItem().getItemType() == 0) {
                            calendar.openEditEventPage(hit.getAndroidId(), hit.getItem().rowId, hit.getItem().getOriginalDate(),
                                    hit.getTitle(), "", hit.getStartTime(), hit.getEndTime());
                        } else if (hit.getItem().getItemType() == 1) {
                            calendar.openTask(hit.getItem().rowId);
                        } else if (hit.getItem().getItemType() == 2) {
                            calendar.openContact(hit.getItem().rowId);
                        }
                    } else if (hits.size() > 1) {
                        calendar.selectEventFromList(0, hits);
                    } else if (hits.size() == 0) {
                        // With no hit and time mode off, the double tap carries the tapped date
                        // and time with the minute set to 0, so 10:45 becomes 10:00. With time
                        // mode on, it passes only the date key.
                        if (!calendar.isTimeMode()) {
                            Calendar c = (Calendar) calendar.currentDate.clone();
                            c.set(Calendar.MINUTE, 0);
                            calendar.scheduleDoubleTap((int) gridView.lastTouchX, ((int) gridView.lastTouchY + calendar.weekGallery.getTop()), AppUtils.formatDateTimeNoSeconds(c), false);
                        } else
                            calendar.scheduleDoubleTap((int) gridView.lastTouchX, ((int) gridView.lastTouchY + calendar.weekGallery.getTop()), AppUtils.formatDateKey(calendar.currentDate), false);
                    }
                }
                // Every day or week tap ends by marking the touched position as selected, then
                // returns before the mode 0 steps.
                gridView.setSelectedPosition(gridView.lastTouchX, gridView.lastTouchY);
                return;
            }
            // In mode 0, a tap on a day outside the current month moves to that date and re-enters
            // mode 0 instead of selecting it.
            if (!(AppUtils.isSameMonth(calendar.currentDate, cal))) {
                calendar.currentDate = (Calendar) cal.clone();
                calendar.switchToMode(0);
                return;
            }


            // A same-month tap selects the date and the position. If the event list is visible, it
            // is refilled for that date; otherwise a double tap is scheduled with the date key.
            calendar.currentDate = (Calendar) cal.clone();
            gridView.selectDate(cal);
            gridView.setSelectedPosition(gridView.lastTouchX, gridView.lastTouchY);
            if (calendar.eventListVisible) {
                calendar.printEventsForDate(calendar.currentDate);
            }
            if (!calendar.eventListVisible) {
                calendar.scheduleDoubleTap((int) gridView.lastTouchX, ((int) gridView.lastTouchY + calendar.weekGallery.getTop()), AppUtils.formatDateKey(calendar.currentDate), false);
                return;
            }
        } catch (Exception e) {
            Log.v("TEST", " vcCalendar setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
