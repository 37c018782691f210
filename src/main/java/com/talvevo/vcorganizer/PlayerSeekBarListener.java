/*
 * Reacts to the popup's seek bar only when the user drags it while playback is running. It sets
 * the record seek time to the new progress, then switches to the stopped UI and back to the
 * playing UI. Touch start and touch stop are ignored, and errors are logged.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.widget.SeekBar;

class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PopupMenu owner;

    PlayerSeekBarListener(PopupMenu owner) {
        this.owner = owner;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (fromUser) {
                if (owner.isPlaying) {
                    owner.setSeekRecTime(progress);
                    // The stop-then-play pair runs after the seek time has been set, so playback
                    // restarts with the new value.
                    owner.setStoppedUi();
                    owner.setPlayingUi();
                }
            }
        } catch (Exception ex) {
            Log.v("TEST", "onProgressChanged Error :" + ex.getMessage());
        }
    }
}
