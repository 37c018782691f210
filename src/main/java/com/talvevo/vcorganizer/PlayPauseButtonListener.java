package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Toggles between play and stop based on the owner's playing flag.
 */
class PlayPauseButtonListener implements View.OnClickListener {

    final RecordingQuickAction owner;

    PlayPauseButtonListener(RecordingQuickAction owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.playing) {
            owner.setStoppedUi();
        } else {
            owner.setPlayingUi();
        }
    }
}
