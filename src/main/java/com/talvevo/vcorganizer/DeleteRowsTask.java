/*
 * Background task that deletes every row selected in the diary adapter and re-runs the display
 * query without filter or sort. Then, on the UI thread, it leaves multi-select, resets the gallery
 * buffer, shows the category filter and hides progress. A failure is logged, and the UI steps
 * still run.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

import java.util.ArrayList;

class DeleteRowsTask extends AsyncTask {
   final VCCalendar calendar;

   DeleteRowsTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   protected String deleteRows(String... params) {
      try {
         ArrayList<SyncRecord> records = this.calendar.diaryAdapter.getSelectedItems();
         TaskDatabase db = this.calendar.db;
         AppUtils.deleteCalendarRows(db, records);
         VCCalendar target = this.calendar;
         target.executeDisplayQuery((String)null, (String)null);
      } catch (Exception e) {
         Logger.log("SetItemDeleteRows Error:" + e.getMessage());
      }

      return null;
   }

   protected void refreshUi(String result) {
      this.calendar.exitMultiSelect();
      this.calendar.setGalleryAdapterBuffer(false);
      this.calendar.showCategoryFilter();
      this.calendar.hideProgress();
   }

   @Override
   protected Object doInBackground(Object[] objects) {
      // execute must be given String arguments, or nothing, for this cast to hold.
      return this.deleteRows((String[])objects);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.refreshUi((String)result);
   }
}
