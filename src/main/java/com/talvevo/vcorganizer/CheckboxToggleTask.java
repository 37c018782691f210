/*
 * Toggles a task's completion status. Before the background work, the icon is switched to the new
 * state. The database status is then set to complete or not started. Finally the view is refreshed
 * on the UI thread through publishProgress. The constructor does not set item and icon, so both
 * must be assigned before execute, since onPreExecute and the background step read them.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.widget.ImageView;

public class CheckboxToggleTask extends AsyncTask<Void, Void, Void> {
   EventItem item;
   ImageView icon;

   final VCCalendar calendar;

   public CheckboxToggleTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   protected Void checkStatus(Void... params) {
      Logger.log("CheckTaskStatusTask doInBackground Running");

      String status;
      try {
         // An interruption during this 200 ms pause lands in the catch, which skips both the
         // status write and the refresh.
         Thread.sleep(200L);
         ItemDetails details = new ItemDetails();
         details.category = 0;
         // item still holds the old state here. A complete task therefore becomes
         // olTaskNotStarted, and an open one becomes olTaskComplete.
         if(this.item.isComplete()) {
            TaskDatabase db = this.calendar.db;
            long entryId = this.item.getEntryId();
            status = "olTaskNotStarted";
            db.setTaskStatus(entryId, status, details);
         } else {
            TaskDatabase db = this.calendar.db;
            long entryId = this.item.getEntryId();
            status = "olTaskComplete";
            db.setTaskStatus(entryId, status, details);
         }

         this.publishProgress(new Void[0]);
      } catch (Exception e) {
         Logger.log("CheckTaskStatusTask doInBackground Error:" + e.getMessage());
      }

      return null;
   }

   protected void updateProgress(Void... values) {
      try {
         // Modes below 3 refill the week gallery, and other modes do a full refresh.
         if(this.calendar.calendarMode < 3) {
            this.calendar.fillWeekDayEventsToGallery();
         } else {
            this.calendar.refresh();
         }
      } catch (Exception e) {
         Logger.log("CheckTaskStatusTask onProgressUpdate Error:" + e.getMessage());
      }
   }

   @Override
   protected Void doInBackground(Void[] voids) {
      return this.checkStatus(voids);
   }

   @Override
   protected void onPreExecute() {
      Logger.log("CheckTaskStatusTask onPreExecute Running");

      try {
         // The icon shows the state after toggling, the opposite of what isComplete() reports now.
         if(this.item.isComplete()) {
            this.icon.setBackgroundResource(R.drawable.ticknotstarted32);
         } else {
            this.icon.setBackgroundResource(R.drawable.tickcompleted132);
         }
      } catch (Exception e) {
         Logger.log("CheckTaskStatusTask onPreExecute Error:" + e.getMessage());
      }
   }

   @Override
   protected void onProgressUpdate(Void[] voids) {
      this.updateProgress(voids);
   }
}
