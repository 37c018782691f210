/*
 * Completion callback that stops and saves the recording, adds its file to the pad's attachment
 * list, then clears it.
 */
package com.talvevo.vcorganizer;

class EventpadSourceDismissListener implements CompletionCallback {

        final VCEventpad eventpad;

        final RecordingQuickAction source;



        EventpadSourceDismissListener(VCEventpad eventpad, RecordingQuickAction source)
        {
            this.eventpad = eventpad;
            this.source = source;
        }


        public void onComplete() {

            try {
                Logger.log("onDismiss source recorded:" + source.getFilePath());

                // If this throws, the file is neither attached nor cleared; the error is only
                // logged.
                source.stopRecordAndSave();

                eventpad.addToAttachmentList(source.getFilePath(), true);

                source.clearRecording();

            }catch(Exception ex)
            {
                Logger.log("onDismiss Error:" + ex.getMessage());
            }
        }
}
