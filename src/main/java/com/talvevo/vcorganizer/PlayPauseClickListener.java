/*
 * Toggles the recording popup's player: when playing is true it switches to the stopped UI,
 * otherwise to the playing UI.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    final RecordingQuickAction owner;

    PlayPauseClickListener(RecordingQuickAction owner) {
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
