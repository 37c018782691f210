package com.talvevo.vcorganizer;

/**
 * Shows the elapsed recording time every 200 ms while the popup is recording, and stops the
 * recording once it reaches the maximum length.
 */
class RecordTimerRunnable implements Runnable {
    final PopupMenu element;

    RecordTimerRunnable(PopupMenu m) {
        this.element = m;
    }

    @Override
    public void run() {
        try {
            if (!element.isReceording) {
                return;
            }
            final int elapsed = (int) (android.os.SystemClock.uptimeMillis() - element.recStartTime);
            element.setSeekRecTime(elapsed);
            if (elapsed / 1000 >= element.maxRecordTimeSec) {
                element.stopChatRecording();
            } else if (element.handler != null) {
                element.handler.postDelayed(this, 200);
            }
        } catch (Exception ex) {
            Logger.log("updateRecordTimerThread Error:" + ex.getMessage());
        }
    }
}
