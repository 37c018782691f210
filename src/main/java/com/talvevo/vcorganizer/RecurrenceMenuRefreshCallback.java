/*
 * Refresh callback that rebuilds the recurrence editor's action menu each time onRefresh is
 * called.
 */
package com.talvevo.vcorganizer;

class RecurrenceMenuRefreshCallback implements EditNoteRefreshCallback {
    final EditRecurrence recurrence;

    RecurrenceMenuRefreshCallback(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onRefresh() { recurrence.buildActionMenu();
    }
}
