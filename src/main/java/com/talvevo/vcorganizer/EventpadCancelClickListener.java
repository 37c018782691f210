/*
 * Cancel button handler that calls the event pad's cancelAndFinish, the same call the back button
 * makes.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadCancelClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadCancelClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.cancelAndFinish();
    }
}
