/*
 * Toggles the popup player: when isPlaying is true it switches to the stopped UI, otherwise to the
 * playing UI.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PlayPauseButtonListener implements View.OnClickListener {

    final PopupMenu owner;

    PlayPauseButtonListener(PopupMenu owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (owner.isPlaying) {
            owner.setStoppedUi();
        } else {
            owner.setPlayingUi();
        }
    }
}
