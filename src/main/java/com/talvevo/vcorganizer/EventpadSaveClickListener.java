/*
 * Save button handler that saves only when the pad is modified; otherwise it switches to page mode
 * 3 with a slide transition and writes nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadSaveClickListener implements View.OnClickListener  {

    final VCEventpad eventpad;

    EventpadSaveClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        if(eventpad.isModified) {
            eventpad.saveEvent();
        }
        else
        {
            eventpad.setPageMode(3);
            eventpad.applySlideTransition();
        }
    }
}
