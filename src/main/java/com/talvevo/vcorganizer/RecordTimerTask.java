/*
 * Timer tick for chat recording. Each run updates the elapsed and paused times from the start
 * time, shows them as minutes and seconds, and puts the recorder's current maximum amplitude on
 * the progress bar. It re-posts itself every 100 ms on the owner's handler. The chain ends when
 * the limit check stops the recording, or when the handler is null.
 */
package com.talvevo.vcorganizer;

import android.os.SystemClock;

class RecordTimerTask implements Runnable {

    final RecordingQuickAction owner;

    RecordTimerTask(RecordingQuickAction owner) {
        this.owner = owner;
    }

    public void run() {
        Logger.log("ChatMessages updateTimerThread running");
        owner.elapsedMillis = (SystemClock.uptimeMillis() - owner.recordStartTime);
        // for paused Text.
        owner.pausedMillis = owner.elapsedMillis;

        // Worked example: 125400 ms becomes 125 s, which gives 2 minutes and 5 seconds, shown as
        // 02:05.
        int seconds = (int) (owner.pausedMillis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        owner.timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
        try {
            // A failure to read the amplitude is ignored, so the time display still updates.
            owner.progressBar.setProgress(owner.recorder.getMaxAmplitude());
        } catch (Exception ex) {
        }
        try {
            if (owner.elapsedMillis / 1000 >= owner.maxRecordMillis) {
                owner.stopChatRecording();
            } else {
                if (owner.handler != null)
                    owner.handler.postDelayed(this, 100);
            }
        } catch (Exception ex) {
            Logger.log("updateTimerThread postDelay error:" + ex.getMessage());
        }
    }
}
