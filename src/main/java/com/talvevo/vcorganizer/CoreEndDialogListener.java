/*
 * Sets the end hour of one of two core-hour ranges, chosen by isStart, and clamps the pick so it
 * stays after that range's start hour and no later than 24.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CoreEndDialogListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            /**
             * True selects the coreEndText range and the settings stored with true; false selects
             * the coreEndLandText range and the settings stored with false.
             */
            final boolean isStart;
            CoreEndDialogListener(SettingsSyncEvent settingsSyncEvent, boolean start){
                owner = settingsSyncEvent;
                isStart = start;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                	
                	if(isStart){
                		// End must be after start: with start 9, a pick of 9 or less becomes 10,
                		// and a start of 24 gives 25, which the next check lowers to 24.
                		if(whichButton <= AppSettings.getCoreHourStart(owner.calendarDb, true) ){
                			whichButton = AppSettings.getCoreHourStart(owner.calendarDb, true)+1;
                		}
                		if(whichButton > 24){
                			whichButton = 24;
                		}

                		// The clamped hour indexes timeLabels, so hours 0 to 24 need at least 25
                		// labels; any exception is only logged.
                		owner.coreEndText.setText(owner.timeLabels[whichButton]);
                		AppSettings.setCoreHourEnd(owner.calendarDb, whichButton, true);
                		
                	}else{
                		// Same clamp, checked against the start hour stored with false.
                		if(whichButton <= AppSettings.getCoreHourStart(owner.calendarDb, false) ){
                			whichButton = AppSettings.getCoreHourStart(owner.calendarDb, false)+1;
                		}
                		if(whichButton > 24){
                			whichButton = 24;
                		}
                		owner.coreEndLandText.setText(owner.timeLabels[whichButton]);
                		AppSettings.setCoreHourEnd(owner.calendarDb, whichButton, false);
                	}
                
                } catch (Exception e) {
                	Logger.log("Set Core End Error:" + e.getMessage() );


                }
            }
        }
