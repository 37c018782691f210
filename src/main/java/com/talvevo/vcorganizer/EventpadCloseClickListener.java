package com.talvevo.vcorganizer;

import android.view.View;

class EventpadCloseClickListener implements View.OnClickListener  {

    final VCEventpad eventpad;

    EventpadCloseClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.saveEvent();

    }
}
