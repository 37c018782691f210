/*
 * Background task that applies a category string to the diary adapter's selected rows, then
 * re-runs the display query with no filter or sort. params[0] is the categories text, and
 * params[1] is a boolean string passed on as the replace flag. Afterwards, on the UI thread, it
 * leaves multi-select, resets the gallery buffer, shows the category filter and hides progress.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

import java.util.ArrayList;

class CalendarSetCategoriesTask extends AsyncTask {
   final VCCalendar calendar;

   CalendarSetCategoriesTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   protected String setCategories(String... params) {
      try {
         String categories = params[0];
         boolean replace = AppUtils.parseBoolean(params[1]);
         ArrayList<SyncRecord> records = this.calendar.diaryAdapter.getSelectedItems();
         TaskDatabase db = this.calendar.db;
         AppUtils.updateCalendarItemsCategories(db, records, categories, replace);
         VCCalendar target = this.calendar;
         target.executeDisplayQuery((String)null, (String)null);
      } catch (Exception e) {
         Logger.log("SetItemCategoriesTask Error:" + e.getMessage());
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
      // The raw AsyncTask hands over Object[], so execute must be called with String arguments or
      // this cast fails.
      return this.setCategories((String[])objects);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.refreshUi((String)result);
   }
}
