/*
 * Handles a pick from the LED list: it closes the dialog, logs the chosen name, saves it as the
 * reminder_led setting and then shows it on the settings screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class LedChoiceDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final String[] ledNames;
    LedChoiceDialogListener(VCSettings settings, String[] ledNames){
        this.settings=settings;
        this.ledNames=ledNames;
    }
    public void onClick(DialogInterface dialog, int item) {
        // The dialog is dismissed first, so an item index outside ledNames or a failing save is
        // caught and dropped after the dialog has already closed.
        try {
            dialog.dismiss();

            Logger.log("LED :"+ledNames[item]);
            settings.store.saveSetting("reminder_led","",ledNames[item]);
            settings.setRingLedDesc(ledNames[item]);
        } catch (Exception e) {
            return;
        }
    }
}
