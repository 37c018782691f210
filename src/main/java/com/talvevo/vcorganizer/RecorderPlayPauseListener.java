package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The recorder's first row: while recording it ends the recording; afterwards it plays or stops
 * the recorded file.
 */
class RecorderPlayPauseListener implements View.OnClickListener {
    final PopupMenu owner;

    RecorderPlayPauseListener(PopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isReceording) {
            owner.stopChatRecording();
        } else if (owner.isPlaying) {
            owner.setStoppedUi();
        } else {
            owner.setPlayingUi();
        }
    }
}
