/*
 * Sets the start hour of one of two core-hour ranges, chosen by isStart, and clamps the pick so it
 * stays before that range's end hour and is never below 0.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CoreStartDialogListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            final boolean isStart;
            CoreStartDialogListener(SettingsSyncEvent settingsSyncEvent, boolean start){
                owner = settingsSyncEvent;
                isStart = start;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                try {  
                	if(isStart){
                		// Start must be before end: with end 17, a pick of 17 or more becomes 16,
                		// and an end of 0 gives -1, which the next check raises to 0.
                		if(whichButton >= AppSettings.getCoreHourEnd(owner.calendarDb, true) ){
                			whichButton = AppSettings.getCoreHourEnd(owner.calendarDb, true)-1;
                		}
                		if(whichButton < 0){
                			whichButton = 0;
                		}
                		// The clamped hour both indexes timeLabels and is saved; any exception,
                		// such as an index past the labels, is only logged.
                		owner.coreStartText.setText(owner.timeLabels[whichButton]);
                		AppSettings.setCoreHourStart(owner.calendarDb, whichButton, true);
                		
                	}else{
                		// Same clamp against the end hour stored with false, updating
                		// coreStartLandText instead.
                		if(whichButton >= AppSettings.getCoreHourEnd(owner.calendarDb, false) ){
                			whichButton = AppSettings.getCoreHourEnd(owner.calendarDb, false)-1;
                		}
                		if(whichButton < 0){
                			whichButton = 0;
                		}
                		owner.coreStartLandText.setText(owner.timeLabels[whichButton]);
                		AppSettings.setCoreHourStart(owner.calendarDb, whichButton, false);
                	}
                
                } catch (Exception e) {
                    Logger.log("Set Core Start Error:" + e.getMessage() );
                }
            }
        }
