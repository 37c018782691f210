/*
 * Broadcast receiver that reloads the calendar screen when an intent with the action
 * "onAndroidEventChange" arrives. Any other action is only logged.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CalendarEventReceiver extends BroadcastReceiver {

    final VCCalendar calendar;

    CalendarEventReceiver(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            Logger.log("events_onchange_receiver  action:" + action);
            // A null action throws here, and the catch below logs it instead of letting onReceive
            // fail.
            if (action.equals("onAndroidEventChange")) {

                //reload page
                Logger.log("events_onchange_receiver, reloading");
                // The pending flag is set before the reload starts.
                calendar.isPendingAction = true;
                // Modes below 3 refill only the week-day gallery. Mode 3 and above go through a
                // full refresh.
                if(calendar.calendarMode<3) {
                    calendar.fillWeekDayEventsToGallery();
                }else{
                    calendar.refresh();
                }
            }
        }catch(Exception e){
            Logger.log("events_onchange_receiver Error:" + e.getMessage());
        }

    }
}
