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
      // Type 1 opens a task and type 2 a contact. Any other type opens the event editor with the
      // holder's times.
      if(this.item.getItemType() == 1) {
         this.parent.calendar.openTask(this.item.rowId);
      } else if(this.item.getItemType() == 2) {
         this.parent.calendar.openContact(this.item.rowId);
      } else {
         this.parent.calendar.openEditEventPage(this.holder.getAndroidId(), this.item.rowId, this.item.getOriginalDate(), this.holder.getTitle(), this.holder.getBody(), this.holder.getStartTime(), this.holder.getEndTime());
      }

      // The helper is closed after the page has been opened.
      this.parent.helper.dismiss();
   }
}
