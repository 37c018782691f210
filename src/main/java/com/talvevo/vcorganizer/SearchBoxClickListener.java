package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A tap anywhere on the search box puts the cursor in its text field.
 */
class SearchBoxClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    SearchBoxClickListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        try {
            calendar.searchText.requestFocusFromTouch();
            AppUtils.showKeyboard(calendar, calendar.searchText);
        } catch (Exception e) {
            Logger.log("SearchBox Error:" + e.getMessage());
        }
    }
}
