/*
 * Toggles playback of the recording in ChatMessages. Each click flips isPlaying, passes the new
 * value to setPlaying and swaps the icon.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;
import android.widget.ImageView;

import com.talvevo.vcorganizer.R;

class PlayToggleClickListener implements View.OnClickListener {
    final ChatMessages messages;

    PlayToggleClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        // The icon shows what the next click does: stop while playing, play when stopped.
        if (messages.isPlaying) {
            messages.isPlaying = false;
            messages.setPlaying(messages.isPlaying);
            messages.recordingIcon
                    .setImageResource(R.drawable.play);
        } else {
            messages.isPlaying = true;
            messages.setPlaying(messages.isPlaying);
            messages.recordingIcon
                    .setImageResource(R.drawable.stopplay);
        }
    }
}
