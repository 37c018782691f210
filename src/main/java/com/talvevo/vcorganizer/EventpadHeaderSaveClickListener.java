/*
 * Each click on the bound view calls saveEvent on its VCEventpad; this handler adds no editable
 * check or exception handling.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadHeaderSaveClickListener implements View.OnClickListener  {

    final VCEventpad eventpad;

    EventpadHeaderSaveClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.saveEvent();

    }
}
