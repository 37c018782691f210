/*
 * Completion callback that only clears the given RecordingQuickAction's recording, without saving
 * it or adding anything to the pad's attachments.
 */
package com.talvevo.vcorganizer;

class EventpadSourceCloseListener implements CompletionCallback {

        final VCEventpad eventpad;

        final RecordingQuickAction source;



        EventpadSourceCloseListener(VCEventpad eventpad, RecordingQuickAction source)
        {
            this.eventpad = eventpad;
            this.source = source;
        }


        public void onComplete() {

            source.clearRecording();
        }
}
