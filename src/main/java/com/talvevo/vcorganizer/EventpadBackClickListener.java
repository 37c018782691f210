/*
 * Back button handler that calls the event pad's cancelAndFinish, just as the cancel button does.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadBackClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadBackClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.cancelAndFinish();
    }
}
