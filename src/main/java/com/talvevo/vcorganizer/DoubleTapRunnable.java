/*
 * Deferred popup launcher. With actionMode 0 it shows the quick action for label and flag. With
 * actionMode 1 it shows the selection popup for selectedIds and selectedDate at the calendar's
 * popupAnchor. It does nothing if doubleClick is already true. Outside mode 0, it also does
 * nothing when the week gallery reports pending, so setting doubleClick before it runs cancels the
 * popup.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;

final class DoubleTapRunnable implements Runnable {
   boolean doubleClick;
   final VCCalendar calendar;
   String label;
   boolean flag;
   Calendar selectedDate;
   int actionMode;
   ArrayList<Integer> selectedIds;

   public DoubleTapRunnable(VCCalendar calendar, String label, boolean flag) {
      this.calendar = calendar;
      this.actionMode = 0;
      this.doubleClick = false;
      this.actionMode = 0;
      this.label = label;
      this.flag = flag;
   }

   @Override
   public void run() {
      try {
         Logger.log("ShowQuickAction:" + this.calendar.weekGallery.pending);
         if(this.calendar.calendarMode != 0 && this.calendar.weekGallery != null && this.calendar.weekGallery.pending) {
            boolean skip = true;
            this.doubleClick = skip;
         }

         if(this.doubleClick) {
            Logger.log("Skip due to double click");
            return;
         }

         Logger.log("ShowQuickAction action_mode:" + this.actionMode);
         if(this.actionMode == 0) {
            this.calendar.showQuickAction(this.label, this.flag);
         }

         if(this.actionMode == 1) {
            this.calendar.selectActionPopupFromHits(this.selectedIds, this.selectedDate, this.calendar.popupAnchor);
         }
      } catch (Exception e) {
      }

   }
}
