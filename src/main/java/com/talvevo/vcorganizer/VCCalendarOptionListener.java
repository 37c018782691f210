/*
 * Runs a quick-action popup item for a date given as text. Actions 1 and 3 parse the text with
 * AppUtils.parseDate2 into currentDate before creating an event or task, because those calls take
 * no date. Actions 21 and 24 pass the text straight to copyRow, with false and then true as the
 * last argument.
 */
package com.talvevo.vcorganizer;

class VCCalendarOptionListener implements PopupItemActionListener {
    final String text;
    final VCCalendar calendar;

    VCCalendarOptionListener(VCCalendar calendar, String text) {
        super();
        this.calendar = calendar;
        this.text = text;
    }

    @Override
    public void onItemAction(RecordingQuickAction menu, int position, int actionId) {
        if(actionId == 1) {
            this.calendar.currentDate = AppUtils.parseDate2(this.text);
            this.calendar.createEvent();
        }

        if(actionId == 3) {
            this.calendar.currentDate = AppUtils.parseDate2(this.text);
            this.calendar.createTask();
        }

        if(actionId == 21) {
            this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType, this.text,
                    this.calendar.selectCopy, false);
        }

        if(actionId == 24) {
            this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType, this.text,
                    this.calendar.selectCopy, true);
        }
    }
}
