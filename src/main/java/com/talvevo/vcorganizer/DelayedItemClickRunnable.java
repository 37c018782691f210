package com.talvevo.vcorganizer;

class DelayedItemClickRunnable implements Runnable {
   final EventItem item;
   final DelayedItemClickListener parent;
   final EventWrapper holder;

   DelayedItemClickRunnable(DelayedItemClickListener parent, EventItem item, EventWrapper holder) {
      this.parent = parent;
      this.item = item;
      this.holder = holder;
   }

   @Override
   public void run() {
      // Type 1 opens a task and type 2 a note. Any other type opens the event editor with the
      // holder's date keys and times.
      if(this.item.getItemType() == 1) {
         VCCalendar.openTaskDetail(this.parent.calendar, this.item.getEntryId());
      } else if(this.item.getItemType() == 2) {
         VCCalendar.openNoteDetail(this.parent.calendar, this.item.getEntryId());
      } else {
         this.parent.calendar.openEditEventPage(this.item.cachedTime, this.item.getEntryId(), this.holder.getBody(), this.holder.getItem().getStartDateTime(), this.holder.getItem().getEndDateTime(), this.holder.getLastModified(), this.holder.getVersion());
      }

      // The helper is closed after the page has been opened.
      this.parent.helper.dismiss();
   }
}
