/*
 * Sets isEditOccurrence from the clicked item, shows the pad's delete confirmation, and dismisses
 * the dialog, also after a logged failure.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class EventpadToggleClickListener implements DialogInterface.OnClickListener {

    final VCEventpad eventpad;

    EventpadToggleClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(DialogInterface dialog, int item) {

        try {

            // With no draftKey, only item 0 acts, setting the flag false, and other items just
            // dismiss. With a draftKey, item 0 means true and any other item false, and the
            // confirmation shows either way.
            if(AppUtils.isNullOrEmpty(eventpad.draftKey)) {
                if (item == 0) {

                    eventpad.isEditOccurrence = false;
                    eventpad.showDeleteConfirmation();
                }
            }

            else
            {
                if (item == 0) {

                    eventpad.isEditOccurrence = true;
                }
                else
                {
                    eventpad.isEditOccurrence  = false;
                }

                eventpad.showDeleteConfirmation();

            }

            dialog.dismiss();


        }catch (Exception ex)
        {
            Log.e("EventpadToggleClickListener", "Unable to show delete confirmation", ex);
            dialog.dismiss();
        }

    }



}
