package com.talvevo.vcorganizer;

/**
 * A range selection runs header menu action pos through handleMenuAction. The id argument and
 * single selections are ignored.
 */
class CalendarHeaderActionListener implements EditNoteValueCallback {

    final VCCalendar calendar;
    CalendarHeaderActionListener(VCCalendar vcCalendar) {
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
