/*
 * Confirms deleting one attachment from the event pad. The positive button removes the file, then
 * either flags the pad for a later save or writes the attachment list to the database at once, and
 * finally refreshes and shows the list. The negative button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class EventpadDeleteConfirmListener implements DialogInterface.OnClickListener {

        final VCEventpad eventpad;

        final AttachEntity query;

        /**
         * Passed unchanged as the first argument of saveAttachments.
         */
        final int position;


        EventpadDeleteConfirmListener(VCEventpad eventpad, AttachEntity query, int position)
        {
            this.eventpad = eventpad;
            this.query = query;
            this.position = position;
        }


        public void onClick(DialogInterface dialog, int button) {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:

                    try {




                           eventpad.attachmentsChanged = true;

                           eventpad.attachmentHandler.deleteFile(query);

                        // An editable pad with a negative rowId2 only gets its modified flags set,
                        // so the deletion is stored with the next save. Any other pad saves its
                        // attachments now, using the event's sendFlag.
                        if((eventpad.isEditable) && eventpad.rowId2 < 0)
                        {

                            eventpad.isModified = true;
                            eventpad.isEventModified = true;
                        }
                        else
                        {
                            eventpad.dbHelper.saveAttachments(position, eventpad.rowId2, eventpad.attachmentHandler, true, eventpad.eventData2.sendFlag);
                        }


                        eventpad.hasAttachment = true;

                        eventpad.refreshAttachList(true);
                        eventpad.showAttachList();

                    } catch (Exception ex) {
                        // Any failure, including one from deleteFile, is logged and skips the list
                        // refresh, but attachmentsChanged is already true by then.
                        Log.e("EventpadDeleteConfirm", "Failed to delete attachment", ex);
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    //No button clicked
                    break;
            }
        }

}
