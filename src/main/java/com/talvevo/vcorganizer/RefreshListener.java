/*
 * On each refresh request, the calendar's action menu is rebuilt.
 */
package com.talvevo.vcorganizer;

class RefreshListener implements OnRefreshListener {

    final VCCalendar calendar;
    RefreshListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onRefresh() {
        calendar.buildActionMenu();
    }
}
