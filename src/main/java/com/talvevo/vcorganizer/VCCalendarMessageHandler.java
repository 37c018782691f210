/*
 * Handles messages posted by background tasks, dispatching on the "action" int in each message's
 * Bundle. Action 1 shows search results, 4 the import summary, 7 the event list and 31 progress,
 * while 33 ends a redraw. Actions 10 to 13 drive the progress dialog and a message box. Only
 * action 12 falls through to the final check, which calls refresh when the message's "refresh"
 * boolean is true; every other action returns first.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class VCCalendarMessageHandler extends Handler {
   final VCCalendar calendar;

   VCCalendarMessageHandler(VCCalendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public void handleMessage(Message message) {
      try {
         // A message without an "action" key reads as 0 and falls to the default branch, doing
         // nothing.
         int action = message.getData().getInt("action");
         if(action == 1) {
            this.calendar.searchEvents();
            this.calendar.showSearchResults();
            if(this.calendar.searchText != null) {
               this.calendar.searchText.dismissDropDown();
            }

            this.calendar.hideProgress();
            // The no-match dialog appears only when the search found nothing and the search text
            // is not empty.
            if(this.calendar.searchResults.size() != 0 || AppUtils.isNullOrEmpty(this.calendar.searchText.getText().toString())) {
               return;
            }

            Context context = this.calendar;
            String title = this.calendar.getString(R.string.search_set_adv);
            String text = this.calendar.getString(R.string.no_match_found);
            AppUtils.showMessageDialog(context, title, text);
            return;
         }

         if(action == 4) {
            this.calendar.hideProgress();
            String deletedText;
            // The deleted-count line is added only when the check_delete_when_import setting is
            // true, read with "False" as the default.
            if(AppUtils.parseBoolean(this.calendar.db.getSettingValue("check_delete_when_import", "events", "False"))) {
               deletedText = "\n" + this.calendar.getString(R.string.import_event_deleted) + this.calendar.db.importDeletedCount;
            } else {
               deletedText = "";
            }

            String title = this.calendar.getString(R.string.import_completed);
            // With 3 created and 1 updated, the summary reads the created label with 3, a newline,
            // then the updated label with 1, followed by the optional deleted line.
            String summary = this.calendar.getString(R.string.import_event_created) + this.calendar.db.importCreatedCount + "\n" + this.calendar.getString(R.string.import_event_updated) + this.calendar.db.importUpdatedCount + deletedText;
            this.calendar.showMessage(title, summary);
            return;
         }

         if(action == 7) {
            if(this.calendar.expandButtonBar != null) {
               this.calendar.expandButtonBar.setVisibility(View.GONE);
            }

            this.calendar.showEventList(true);
            this.calendar.printTitleMonth();
            return;
         }

         if(action == 31) {
            this.calendar.showProgress();
            return;
         }

         if(action == 33) {
            this.calendar.pendingRedraw = false;
            this.calendar.setGalleryAdapterBuffer(false);
            // In search mode the load task ran the search again; its list is rebuilt to show it.
            if(this.calendar.calendarMode == 4) this.calendar.showSearchResults();
            this.calendar.showCategoryFilter();
            this.calendar.hideProgress();
            return;
         }

         switch(action) {
         case 10:
            this.calendar.progressDialog.setMessage(message.getData().getString("message"));
            this.calendar.progressDialog.show();
            return;
         case 11:
            // total becomes the current progress and max the dialog's maximum. Each such message
            // also makes the dialog cancelable.
            int total = message.getData().getInt("total");
            int max = message.getData().getInt("max");
            this.calendar.progressDialog.setMax(max);
            this.calendar.progressDialog.setProgress(total);
            this.calendar.progressDialog.setCancelable(true);
            DialogInterface.OnCancelListener cancelListener = new CalendarProgressCancelListener(this);
            this.calendar.progressDialog.setOnCancelListener(cancelListener);
            this.calendar.progressDialog.show();
            return;
         case 12:
            // This is the only case that breaks out of the switch, so a dialog-close message can
            // also carry a refresh flag.
            this.calendar.progressDialog.dismiss();
            break;
         case 13:
            VCCalendar target = this.calendar;
            String title = message.getData().getString("title");
            String text = message.getData().getString("message");
            target.showMessage(title, text);
            return;
         default:
            return;
         }
      } catch (Exception e) {
         Logger.log("handleMessage Error:" + e.getMessage());
         return;
      }

      try {
         // A missing "refresh" key reads as false, so no refresh runs.
         if(message.getData().getBoolean("refresh")) {
            this.calendar.refresh();
         }
      } catch (Exception e) {
      }

   }
}
