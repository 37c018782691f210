/*
 * Click handler for a task's icon row. The clicked view must be a LinearLayout tagged with its
 * EventItem, and its first child must be the ImageView. Both are passed to confirmCheckTask
 * together with the popup helper. Any failure is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class ItemIconClickListener implements View.OnClickListener {
   final VCCalendar calendar;
   final RecordingQuickAction helper;

   ItemIconClickListener(VCCalendar calendar, RecordingQuickAction helper) {
      this.calendar = calendar;
      this.helper = helper;
   }

   @Override
   public void onClick(View view) {
      try {
         EventItem item = (EventItem)view.getTag();
         ImageView icon = (ImageView)((LinearLayout)view).getChildAt(0);
         this.calendar.confirmCheckTask(item, icon, this.helper);
      } catch (Exception e) {
      }

   }
}
