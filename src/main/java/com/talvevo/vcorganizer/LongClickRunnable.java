/*
 * Runs the delayed long-click action. It opens the copy/cut menu for the item with false, then
 * closes the parent listener's popup helper.
 */
package com.talvevo.vcorganizer;

class LongClickRunnable implements Runnable {
   final EventItem item;
   final CalendarPopupItemLongClickListener parent;

   LongClickRunnable(CalendarPopupItemLongClickListener parent, EventItem item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void run() {
      this.parent.calendar.eventCopyCutMenu(this.item, false);
      this.parent.helper.dismiss();
   }
}
