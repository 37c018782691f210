package com.talvevo.vcorganizer;

import android.os.Handler;

/**
 * UI-thread handler of the event screen for work posted from other threads.
 */
class PriorityHandler extends Handler {
    final VCEventpad eventpad;

    PriorityHandler(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }
}
