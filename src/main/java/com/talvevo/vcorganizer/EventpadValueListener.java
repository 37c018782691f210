/*
 * Edit-note value callback that ignores single selections and passes a range selection's value,
 * not its position, to the pad's handleMenuItem.
 */
package com.talvevo.vcorganizer;

class EventpadValueListener implements EditNoteValueCallback  {

    final VCEventpad eventpad;


    EventpadValueListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onItemSelected(int position) {

    }

    public void onItemRangeSelected(int position, int value)
    {
        eventpad.handleMenuItem(value);

    }
}
