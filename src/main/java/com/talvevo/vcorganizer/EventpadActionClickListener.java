/*
 * Handles the event pad's three-item action dialog. Item 0 starts an email with no recipients,
 * carrying the participants summary. Item 1 opens link search with argument 2. Item 2 opens
 * contact-link editing for the pad's rowId2 with 11.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.DialogInterface;

class EventpadActionClickListener implements DialogInterface.OnClickListener {

        final VCEventpad eventpad;

        EventpadActionClickListener(VCEventpad eventpad)
        {
            this.eventpad = eventpad;
        }


        public void onClick(DialogInterface dialog, int item) {

            try {

                if (item == 0)
                {

                    AppUtils.sendEmail((Activity)eventpad, (String[]) null, eventpad.participantsSummary);
                }
                else if (item == 1)
                {
                    eventpad.openLinkSearch(2);
                }
                else if (item == 2)
                {
                    LinkUtils.startLinkContactsEdit(eventpad, 11, eventpad.rowId2 , 0, eventpad.participantsSummary);

                }




                // This is reached only if the chosen action did not throw; after an exception the
                // dialog stays open and nothing is reported. Items outside 0 to 2 only dismiss.
                dialog.dismiss();


            }catch (Exception ex)
            {
            }

        }



}
