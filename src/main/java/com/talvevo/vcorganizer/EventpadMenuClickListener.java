/*
 * Handles the event pad's four-item menu dialog. Item 0 starts an SMS with no number and the
 * participants summary as text, and item 1 picks a contact. Item 2 opens link search with argument
 * 1. Item 3 opens contact-link selection for rowId2 with 12.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.DialogInterface;

class EventpadMenuClickListener implements DialogInterface.OnClickListener {

    final VCEventpad eventpad;

    EventpadMenuClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(DialogInterface dialog, int item) {

        try {

            if (item == 0)
            {

                AppUtils.sendSms((Activity)eventpad, (String) null, eventpad.participantsSummary);
            }
            else if (item == 1)
            {
                eventpad.selectContact();
            }
            else if (item == 2)
            {

                eventpad.openLinkSearch(1);
            }
            else if (item == 3)
            {
                LinkUtils.startLinkContactsSelect(eventpad, 12, eventpad.rowId2 , 0, eventpad.participantsSummary);

            }

            // Skipped when an action throws, which leaves the dialog open; items beyond 3 only
            // dismiss.
            dialog.dismiss();


        }catch (Exception ex)
        {
        }

    }



}
