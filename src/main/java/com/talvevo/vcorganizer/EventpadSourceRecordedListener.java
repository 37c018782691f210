/*
 * Popup listener that acts only on action id 1, adding the recording's file path to the pad's
 * attachment list. Other ids are ignored, and a failure is logged without rethrowing.
 */
package com.talvevo.vcorganizer;

class EventpadSourceRecordedListener implements PopupItemActionListener {

        final VCEventpad eventpad;


        EventpadSourceRecordedListener(VCEventpad eventpad)
        {
            this.eventpad = eventpad;
        }


        public void onItemAction(RecordingQuickAction source, int item, int action_id) {

            if(action_id == 1) {

                try {
                    Logger.log("source recorded:" + source.getFilePath());

                    eventpad.addToAttachmentList(source.getFilePath(), true);

                } catch (Exception ex) {
                    Logger.log("failed to add recorded source to attachments: " + ex);
                }
            }
        }
}
