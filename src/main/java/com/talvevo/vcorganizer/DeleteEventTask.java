/*
 * Deletes one task, event or contact in the background, chosen by target. Target 1 deletes itemId
 * from the tasks table, 2 deletes it from contacts, and 0 deletes the event described by the
 * calendar's selected fields. After the delete, publishProgress triggers a view refresh on the UI
 * thread; an exception skips that refresh. target, and itemId for targets 1 and 2, must be set
 * before execute.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.os.Handler;

public class DeleteEventTask extends AsyncTask<Void, Void, Void> {
   int target;
   long itemId;
   Handler handler;

   final VCCalendar calendar;

   public DeleteEventTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   protected Void deleteItems(Void... params) {
      Logger.log("DeleteTaskTask doInBackground Running");

      try {
         ItemDetails details = new ItemDetails();
         // Each target is tested with a separate if. An unknown value therefore deletes nothing
         // but still reaches publishProgress and the refresh.
         if(this.target == 1) {
            TaskDatabase db = this.calendar.db;
            TaskDatabase dbRef = this.calendar.db;
            db.deleteRecord("tasks", this.itemId, false, details);
         }

         // The calendar's selected* fields are read here on the background thread, so they must
         // stay unchanged between execute and this point.
         if(this.target == 0) {
            // A non-negative selectedAndroidId (a provider event) takes the direct path: the reminder is rescheduled and
            // the cache entry removed, both keyed by selectedRowId. For an all-day copy,
            // selectedBeginTime is passed; otherwise -1.
            if(this.calendar.selectedAndroidId >= 0L) {
               if(this.calendar.selectedFlag) {
                  CalendarEventHelper.scheduleReminder(this.calendar.db.database, this.calendar.selectedAndroidId, this.calendar.selectedRowId, this.calendar.selectedBeginTime, true);
                  CalendarCache.deleteItemByType(this.calendar.db, this.calendar.selectedRowId, "events", this.calendar.selectedAndroidId, this.calendar.selectedBeginTime);
               } else {
                  CalendarEventHelper.scheduleReminder(this.calendar.db.database, this.calendar.selectedAndroidId, this.calendar.selectedRowId, -1L, false);
                  CalendarCache.deleteItemByType(this.calendar.db, this.calendar.selectedRowId, "events", this.calendar.selectedAndroidId, -1L);
               }
            } else {
               // Otherwise the selected event deletes itself using deleteSingleOccurrence and
               // selectedOrgTime.
               this.calendar.selectedEvent.delete(this.calendar.db, this.calendar.deleteSingleOccurrence, this.calendar.selectedOrgTime, (String) null, details);
            }
         }

         if(this.target == 2) {
            TaskDatabase db = this.calendar.db;
            TaskDatabase dbRef = this.calendar.db;
            db.deleteRecord("contacts", this.itemId, false, details);
         }

         this.publishProgress(new Void[0]);
      } catch (Exception e) {
         Logger.log("DeleteTaskTask doInBackground Error:" + e.getMessage());
      }

      return null;
   }

   protected void updateProgress(Void... values) {
      try {
         // Modes below 3 refill the week gallery, and other modes call refresh.
         if(this.calendar.calendarMode < 3) {
            this.calendar.fillWeekDayEventsToGallery();
         } else {
            this.calendar.refresh();
         }
      } catch (Exception e) {
         Logger.log("DeleteTaskTask onProgressUpdate Error:" + e.getMessage());
      }
   }

   @Override
   protected Void doInBackground(Void[] voids) {
      return this.deleteItems(voids);
   }

   @Override
   protected void onProgressUpdate(Void[] voids) {
      this.updateProgress(voids);
   }
}
