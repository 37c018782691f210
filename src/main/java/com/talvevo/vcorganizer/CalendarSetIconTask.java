/*
 * Background task that writes one icon to the selected rows whose id is 0 or 1, then re-runs the
 * display query. On the UI thread it then leaves multi-select, resets the gallery buffer, shows
 * the category filter and hides progress.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

import java.util.ArrayList;

class CalendarSetIconTask extends AsyncTask {
   final VCCalendar calendar;

   CalendarSetIconTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   protected String fetchIcons(String... params) {
      try {
         String icon = params[0];
         ArrayList records = this.calendar.diaryAdapter.getSelectedItems();
         int index = 0;
         String doneItems = "";

         while(index < records.size()) {
            // The key joins id and lastModified, e.g. "[0-1234]". doneItems accumulates these keys
            // in one string, so a record that appears twice in the selection is written only once.
            String itemKey = "[" + ((SyncRecord)records.get(index)).id + "-" + ((SyncRecord)records.get(index)).lastModified + "]";
            Logger.log("SetIconTask strItem:" + itemKey);
            // Only records whose id is 0 or 1 are updated. The id is mapped to a view type and
            // then to a table name, and lastModified is passed to setItemIcon together with that
            // table name.
            if(doneItems.indexOf(itemKey) < 0 && (((SyncRecord)records.get(index)).id == 0 || ((SyncRecord)records.get(index)).id == 1)) {
               String tableName = AppUtils.getTableName(AppUtils.mapViewTypeToId(((SyncRecord)records.get(index)).id));
               this.calendar.db.setItemIcon(tableName, ((SyncRecord)records.get(index)).lastModified, icon);
               doneItems = doneItems + itemKey;
            }

            ++index;
         }

         VCCalendar target = this.calendar;
         target.executeDisplayQuery((String)null, (String)null);
      } catch (Exception e) {
         Logger.log("SetIconTask Error:" + e.getMessage());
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
      // The raw AsyncTask passes Object[], so execute needs String arguments for this cast.
      return this.fetchIcons((String[])objects);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.refreshUi((String)result);
   }
}
