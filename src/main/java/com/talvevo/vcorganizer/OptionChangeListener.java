/*
 * Toggles a display option picked from a popup action list, then refreshes the calendar. Actions 0
 * to 2 flip settings kept in calendar.db, clear CalendarCache, refresh all views and notify that
 * the events table changed. Actions 3 to 6 flip settings kept through the calendar context.
 */
package com.talvevo.vcorganizer;

class OptionChangeListener implements PopupItemActionListener {
    final VCCalendar calendar;
    OptionChangeListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onItemAction(RecordingQuickAction dialog, int taskId, int action) {
        try{
            //change option
            if (action == 0) {
                // Each toggle writes the negation of the current value, so choosing the same
                // action twice restores the original setting.
                AppUtils.setShowOverDueFlag(calendar.db, !AppUtils.getShowOverDue(calendar.db));
                // The cache is cleared before refreshAll, so the refresh rebuilds from the changed
                // setting.
                CalendarCache.clearAll();
                calendar.refreshAll();
                calendar.db.notifyTableChanged("events");
            }
            if (action == 1) {
                NetworkUtils.setDisplayCompletedTasks(calendar.db, !NetworkUtils.isDisplayCompletedTasks(calendar.db));
                CalendarCache.clearAll();
                calendar.refreshAll();
                calendar.db.notifyTableChanged("events");
            }
            if (action == 2) {
                NetworkUtils.setDisplayTasksByCompleted(calendar.db, !NetworkUtils.isDisplayTasksByCompleted(calendar.db));
                CalendarCache.clearAll();
                calendar.refreshAll();
                calendar.db.notifyTableChanged("events");
            }

            if (action == 3) {
                // Actions 3 to 6 clear no cache and send no table notification. They rely only on
                // the refresh below.
                NetworkUtils.setDisplayAndroidCalendar(calendar, !NetworkUtils.isDisplayAndroidCalendar(calendar));

            }
            if(action==4){
                NetworkUtils.setDisplayCalendarEventBar(calendar, !NetworkUtils.isDisplayCalendarEventBar(calendar));
            }
            if(action==5){
                NetworkUtils.setShowPhotoInCalendar(calendar, !NetworkUtils.isShowPhotoInCalendar(calendar));
            }
            if(action==6){
                NetworkUtils.setShowPhotoWatermarkCalendar(calendar, !NetworkUtils.isShowPhotoWatermarkCalendar(calendar));
            }

            // refresh runs after every action, including an unmatched one and actions 0 to 2 that
            // already called refreshAll.
            calendar.refresh();
        }catch(Exception e){

        }
    }

}
