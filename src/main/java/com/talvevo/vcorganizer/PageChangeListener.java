package com.talvevo.vcorganizer;

/**
 * A range selection switches the calendar day to pos. The id argument and single selections are
 * ignored.
 */
class PageChangeListener implements EditNoteValueCallback {

    final VCCalendar calendar;
    PageChangeListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onItemRangeSelected(int id, int pos) {
        calendar.handleMenuAction(pos);
    }

    @Override
    public void onItemSelected(int pos) {
    }
}
