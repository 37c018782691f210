/*
 * Toggles the stored search sort setting and shows the matching icon.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortButtonClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    SortButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            // The setting is read back after the write, so the icon reflects what was stored:
            // sorta when isSearchEventSortAcc is true, sortd otherwise. Errors are ignored.
            NetworkUtils.setSearchEventSortAcc(calendar.db, !NetworkUtils.isSearchEventSortAcc(calendar.db));
            if (NetworkUtils.isSearchEventSortAcc(calendar.db)) {
                calendar.sortIcon.setImageResource(R.drawable.sorta);
            } else {
                calendar.sortIcon.setImageResource(R.drawable.sortd);
            }
        } catch (Exception e) {
        }
    }
}
