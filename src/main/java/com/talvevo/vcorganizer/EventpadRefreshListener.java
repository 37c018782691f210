/*
 * Rebuilds the event pad's action menu whenever the edit-note component reports a refresh.
 */
package com.talvevo.vcorganizer;

class EventpadRefreshListener implements EditNoteRefreshCallback {

    final VCEventpad eventpad;

    EventpadRefreshListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onRefresh() {

        eventpad.buildActionMenu();
    }

}
