/*
 * Toggles whether the calendar limits its visible hours, reapplies the hour range, swaps the
 * button icon and then redraws.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CollapseClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

        @Override
        public void onClick(View v) {
            try {
                // The range is applied before refresh so that the redraw uses the new limit.
                // cal_col24b marks the limited state and cal_exp24b the full day. Errors are
                // logged, not thrown.
                calendar.limitHours = !calendar.limitHours;
                calendar.applyHourRange();
                if (calendar.limitHours)
                    calendar.columnsIcon.setImageResource(R.drawable.cal_col24b);
                else
                    calendar.columnsIcon.setImageResource(R.drawable.cal_exp24b);
                calendar.refresh();
            } catch (Exception e) {
                Logger.log("imgCollapse setOnClickListener Error:" + e.getMessage());
            }
        }
}
