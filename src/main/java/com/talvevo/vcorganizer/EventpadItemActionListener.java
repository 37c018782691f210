/*
 * Reacts to an action picked from the popup for the attachment at position. Id 1 asks for delete
 * confirmation, id 3 shares the file, and id 2 makes it the default attachment and saves the list
 * straight to the database.
 */
package com.talvevo.vcorganizer;

class EventpadItemActionListener implements PopupItemActionListener {

        final VCEventpad eventpad;

        final AttachEntity query;

        final int position;


        EventpadItemActionListener(VCEventpad eventpad, AttachEntity query, int position)
        {
            this.eventpad = eventpad;
            this.query = query;
            this.position = position;

        }
        public void onItemAction(RecordingQuickAction quick_action, int item, int action_id) {


            try {

                if (action_id == 1) {
                    eventpad.confirmDeleteAttachment(2, query);
                }

                if (action_id == 3) {
                    // Shares the item the adapter holds at position, not the query captured at
                    // construction.
                    AttachEntity file_item = eventpad.attachAdapter.getItem(position);

                    AppUtils.shareFile(eventpad, 2, file_item);
                }

                if (action_id == 2) {

                    eventpad.attachmentsChanged = true;

                    eventpad.attachmentHandler.setDefault(position);

                    // Saved immediately whether or not the pad is editable or rowId2 is negative,
                    // unlike the delete path.
                    eventpad.dbHelper.saveAttachments(2, eventpad.rowId2, eventpad.attachmentHandler, false);

                    eventpad.hasAttachment = true;

                    eventpad.showAttachList();

                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
}
