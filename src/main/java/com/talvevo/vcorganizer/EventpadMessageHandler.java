/*
 * Turns messages from background work into event pad UI changes, with an int "action" in each
 * message's data bundle choosing the case. Actions 2 and 4 open a modal saving or deleting spinner
 * in saveProgress, and 5, 10 and 11 drive the pad's progressDialog. Action 12 closes both dialogs
 * after a save and reports the result. Action 15 closes them and shows the attachments. Every
 * exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class EventpadMessageHandler extends Handler  {

        final VCEventpad eventpad;

        EventpadMessageHandler(VCEventpad eventpad)
        {
            this.eventpad = eventpad;
        }


        public void handleMessage(Message inputMessage) {
            try {

                Bundle bundle = inputMessage.getData();
                // A message without an "action" key reads as 0 and falls to the default case,
                // doing nothing.
                int action = bundle.getInt("action");

                switch (action) {
                    case 2:
                        // Indeterminate and not cancelable, so it stays until a later action 12 or
                        // 15 dismisses it.
                        eventpad.saveProgress = ProgressDialog.show(eventpad, eventpad.getString(R.string.saving), eventpad.getString(R.string.please_wait), true, false);
                        break;
                    case 4:
                        eventpad.saveProgress = ProgressDialog.show(eventpad, eventpad.getString(R.string.deleting), eventpad.getString(R.string.please_wait), true, false);
                        break;
                    case 5:
                        // handled the same way as 10
                    case 10:
                        // Reuses the pad's single progressDialog, replacing any earlier text.
                        eventpad.progressDialog.setMessage(bundle.getString("message"));
                        eventpad.progressDialog.show();

                        break;
                    case 11:
                    {
                        // For example, total 3 and max 10 shows the bar at 3 of 10. Max is set
                        // before progress so the value is not clamped by an older, smaller
                        // maximum.
                        int total = bundle.getInt("total");

                        int max = bundle.getInt("max");

                        eventpad.progressDialog.setMax(max);
                        eventpad.progressDialog.setProgress(total);
                        eventpad.progressDialog.setCancelable(true);
                        // Unlike the spinners of actions 2 and 4, this dialog can be cancelled by
                        // the user, which reaches EventpadProgressCancelListener.
                        eventpad.progressDialog.setOnCancelListener(new EventpadProgressCancelListener(this));

                        eventpad.progressDialog.show();
                    }
                        break;
                    case 12:
                        // Each dismiss has its own try, so a dialog that was never created or
                        // shown cannot keep the other from closing.
                        try
                        {
                            eventpad.progressDialog.dismiss();
                        }
                        catch(Exception ex)
                        {

                        }

                        try
                        {
                            eventpad.saveProgress.dismiss();
                        }
                        catch(Exception ex)
                        {

                        }

                        // In create mode, a newEventRowId of -99 shows the event_already_in_vco
                        // toast.
                        if(eventpad.isCreateMode && eventpad.newEventRowId == -99L)
                        {
                            try
                            {
                                Toast.makeText(eventpad, eventpad.getString(R.string.event_already_in_vco), Toast.LENGTH_SHORT).show();
                            }catch(Exception ex){}
                        }

                        Logger.log("bShowCreated:" + eventpad.hasImage);

                        if((eventpad.hasImage))
                        {
                            String strTitle = eventpad.eventData2.title;

                            Logger.log("strTitle1 :" + strTitle);

                            // An empty title falls back to fallbackTitle; if both are empty, no
                            // created toast appears.
                            if (AppUtils.isNullOrEmpty(strTitle))
                                strTitle = eventpad.eventData2.fallbackTitle;

                            Logger.log("strTitle2 :" + strTitle);


                            if (!AppUtils.isNullOrEmpty(strTitle)) {
                                Logger.log("creaet item:" + String.format(eventpad.getString(R.string.item_created), strTitle));

                                Toast.makeText(eventpad, String.format(eventpad.getString(R.string.item_created), strTitle), Toast.LENGTH_SHORT).show();

                                Logger.log("creaet item, toast.show.");
                            }
                        }

                        // Runs whichever toasts were shown above.
                        eventpad.setPageMode(3);

                        break;
                    case 15:

                        try
                        {
                            eventpad.progressDialog.dismiss();
                        }
                        catch(Exception ex)
                        {

                        }

                        try
                        {
                            eventpad.saveProgress.dismiss();
                        }
                        catch(Exception ex)
                        {

                        }


                        // Sets hasAttachment true before showing the list, as the other attachment
                        // paths do.
                        eventpad.hasAttachment = true;

                        eventpad.showAttachList();
                        break;
                    default:
                        return;
                }



            } catch (Exception ex) {
            }
        }
}
