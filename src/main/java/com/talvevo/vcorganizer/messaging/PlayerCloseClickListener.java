/*
 * Sends the voice message and closes the recording popup, but only when recordingMode is false.
 * While recording, clicks do nothing.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class PlayerCloseClickListener implements View.OnClickListener {
    final ChatMessages messages;

    PlayerCloseClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        if (!messages.recordingMode) {
            messages.sendVoiceMessage();
            messages.recordingPopup.dismiss();
            messages.recordingPopup = null;
        }
    }
}
