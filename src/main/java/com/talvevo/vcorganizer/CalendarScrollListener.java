/*
 * Keeps the month grid's title and current month in step with scrolling, and pauses the month
 * adapter while the list moves. onScroll reads the date at firstVisibleItem + 28 and acts only
 * when its month or year differs from the last one seen; the first call just sets the title and
 * lastMonth. onScrollStateChanged sets disabled while scrolling, then clears it and redraws once
 * the list is idle.
 */
package com.talvevo.vcorganizer;

import android.widget.AbsListView;

import java.util.Calendar;

class CalendarScrollListener implements AbsListView.OnScrollListener
{
  private Calendar lastMonth = null;

  CalendarScrollListener(CalendarDialog calendar)
  {
    this.dialog = calendar;    
  }

  final CalendarDialog dialog;


  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    try {


      Calendar calendar = this.dialog.monthAdapter.getDateAt(firstVisibleItem + 28);
      if (calendar == null)
        return;

      if (this.lastMonth != null) {
        // The year is compared too, so the same month in another year still counts as a change.
        if ((calendar.get(Calendar.MONTH) != this.lastMonth.get(Calendar.MONTH)) || (calendar.get(Calendar.YEAR) != this.lastMonth.get(Calendar.YEAR))) {
          this.dialog.titleView.setText(this.dialog.dateFormat.format(calendar.getTime()));
          this.lastMonth = calendar;

          this.dialog.monthAdapter.setCurrentMonth(calendar);
        }
      }
      else {
        this.dialog.titleView.setText(this.dialog.dateFormat.format(calendar.getTime()));
        this.lastMonth = calendar;
      }
    }
    catch (Exception e)
    {
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
    try {
      if (scrollState == 0){
        this.dialog.monthAdapter.disabled = false;
        this.dialog.monthAdapter.notifyDataSetChanged();
      }
      else {
        this.dialog.monthAdapter.disabled = true;
      } 
    }
    catch (Exception e) { 
      Logger.log("onScrollStateChanged Error:" + e.getMessage());
    }
  }
}
