/*
 * Background thread that redraws the calendar's data and reports to the UI through handler
 * messages, each carrying an "action" int. It first posts action 31, which the message handler
 * turns into showProgress. When reload is set, it then refreshes the database and rebuilds the
 * cache. Next it runs the display query or the search, depending on calendarMode. Finally it posts
 * action 33 so the handler can end the redraw. The aborted flag is public so other code can set it
 * while the thread runs; once set, the query and the final message are skipped.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class CalendarLoadTask extends Thread {
   final VCCalendar calendar;
   public boolean aborted = false;
   String filter;
   Handler handler;
   private boolean reload = false;
   String sort;

   CalendarLoadTask(VCCalendar calendar, Handler handler, boolean reload, String filter, String sort) {
      this.calendar = calendar;
      this.reload = reload;
      this.filter = filter;
      this.sort = sort;
      this.handler = handler;
   }

   @Override
   public void run() {
      Logger.log("RedrawDataThread run");

      try {
         Message startMessage = this.handler.obtainMessage();
         Bundle startBundle = new Bundle();
         startBundle.putInt("action", 31);
         startMessage.setData(startBundle);
         this.handler.sendMessage(startMessage);
         // The data is refreshed before the cache rebuild so the rebuild works from the newly
         // loaded rows.
         if(this.reload) {
            this.calendar.db.refreshData();
            boolean showProgress = true;
            CalendarCache.rebuildCacheWithProgress(this.calendar, this.handler, showProgress);
         }

         if(this.aborted) {
            Logger.log("RedrawDataThread Thread is aborted.");
         } else {
            try {
               // Modes 0 to 3 run the display query with this task's filter and sort, and mode 4
               // re-runs the search. Any other mode runs no query but still reaches the done
               // message.
               switch(this.calendar.calendarMode) {
               case 0:
               case 1:
               case 2:
               case 3:
                  this.calendar.executeDisplayQuery(this.filter, this.sort);
                  break;
               case 4:
                  this.calendar.searchEvents();
               }
            } catch (Exception e) {
            }

            Logger.log("RedrawDataThread refresh_widget:" + this.calendar.isPendingAction);
            // A pending action marks widget data dirty and starts the widget service. The flag is
            // then cleared, so this happens once per pending change.
            if(this.calendar.isPendingAction) {
               AppUtils.isDirty = true;
               AppUtils.startWidgetServiceIfNeeded(this.calendar);
               this.calendar.isPendingAction = false;
            }

            // aborted is checked again here because it can be set while the query runs. That
            // suppresses the done message too.
            if(!this.aborted) {
               Message doneMessage = this.handler.obtainMessage();
               Bundle doneBundle = new Bundle();
               doneBundle.putInt("action", 33);
               doneMessage.setData(doneBundle);
               this.handler.sendMessage(doneMessage);
            }
         }

         if(this.reload) {
            StatusMessenger.sendStatusReset(this.handler);
         }
      } catch (Exception e) {
         Logger.log("RedrawDataThread Error:" + e.getMessage());
      }

   }
}
