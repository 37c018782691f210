/*
 * Each click on the bound view calls openEvent on its VCEventpad, with no isEditable check first.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadEditClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadEditClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.openEvent();
    }
}
