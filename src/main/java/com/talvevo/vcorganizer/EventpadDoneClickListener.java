/*
 * Done button handler that calls the pad's saveEvent unconditionally, unlike the save button,
 * which checks isModified first.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadDoneClickListener implements View.OnClickListener  {

   final VCEventpad eventpad;

   EventpadDoneClickListener(VCEventpad eventpad)
   {
      this.eventpad = eventpad;
   }


   public void onClick(View v) {

      eventpad.saveEvent();
   }

}
