/*
 * Keeps the diary list's title and loaded events in step with scrolling. During scrolling, the
 * title shows the date of the topmost visible row. When scrolling stops, events are redrawn for
 * the visible date range unless both ends are already in the adapter's buffer.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AbsListView;

import java.util.Calendar;

class DiaryScrollListener implements AbsListView.OnScrollListener {

    final VCCalendar calendar;

    DiaryScrollListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try{
            // getChildAt(0) is the first visible child, not item 0 of the data. With no children
            // it returns null, and the failure is logged by the catch.
            View topView = calendar.diaryListView.getChildAt(0);
            // Each row view carries its date as a string tag. That tag is parsed by parseDate2 and
            // formatted with the calendar's dateFormat.
            String topDate = (String) topView.getTag();
            Calendar startDate = AppUtils.parseDate2(topDate);
            calendar.setTitleText(calendar.dateFormat.format(startDate.getTime()));

        }catch(Exception e){
            Logger.log("lv_diary OnScrollListener Error:" + e.getMessage());
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch(i){
            // Only the idle state acts, so no loading happens during touch scrolling or flinging.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                try {
                    String topDate = calendar.diaryAdapter.getRowDate(calendar.diaryListView.getChildAt(0));
                    // getChildCount() - 1 is the last visible row, so the range covers only what
                    // is on screen.
                    String bottomDate = calendar.diaryAdapter.getRowDate(calendar.diaryListView.getChildAt(calendar.diaryListView.getChildCount() - 1));
                    // Example: with both dates buffered, nothing reloads. If either date falls
                    // outside the buffer, redrawCalendar loads from top to bottom.
                    if(calendar.diaryAdapter.isDateInBuffer(topDate) && calendar.diaryAdapter.isDateInBuffer(bottomDate)){
                        //skip loading events
                    }else{
                        calendar.redrawCalendar(topDate, bottomDate);
                    }

                } catch (Exception e) {
                    Logger.log("OnScrollListener Error:" + e.getMessage());
                }
        }

    }
}
