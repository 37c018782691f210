/*
 * Handles a tap on a month grid cell. The month adapter maps the position to a date, and a null
 * date ends the handling. Otherwise the date becomes the selected one, its cell is redrawn, the
 * calendar is reloaded when the date was in the selected month, and the date is handed back
 * through returnResult.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.Calendar;

class CalendarItemClickListener implements AdapterView.OnItemClickListener {
    final CalendarDialog dialog;

    CalendarItemClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            Log.v("TEST", "setOnItemClickListener:" + position);
            Calendar calendar = this.dialog.monthAdapter.getDateAt(position);
            if (calendar == null) {
                return;
            }
            // Checked before setSelectedDate runs, so it reflects the state from before this tap.
            boolean inSelectedMonth = this.dialog.monthAdapter.isInSelectedMonth(calendar);

            this.dialog.monthAdapter.setSelectedDate(calendar);

            this.dialog.monthAdapter.bindCell(calendar, relativeLayout);

            if (inSelectedMonth) {
                this.dialog.loadCalendar();
            }

            this.dialog.returnResult(calendar);

            return;
        } catch (Exception e) {
            Log.v("TEST", "setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
