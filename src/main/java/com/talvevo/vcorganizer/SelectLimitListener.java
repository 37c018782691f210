/*
 * Applies a duration picked from a list, using durationValues and durationLabels as arrays that
 * line up by position, then closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SelectLimitListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            SelectLimitListener(SettingsSyncEvent settingsSyncEvent){
              owner = settingsSyncEvent;
            }

            public void onClick(DialogInterface dialog, int item) {
                try {
                    // Item 2, for example, saves durationValues[2] and shows durationLabels[2].
                    int timeLimit = owner.durationValues[item];
                    AppSettings.setEventDuration(owner.calendarDb, timeLimit);
                    owner.eventDurationText.setText(owner.durationLabels[item]);
                    // Dismiss comes last, so an exception above skips it.
                    dialog.dismiss();
                } catch (Exception e) {}
            }
        }
