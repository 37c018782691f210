package com.talvevo.vcorganizer;

class RecurrenceSyncCallback implements EditNoteRefreshCallback {
    final EditRecurrence recurrence;

    RecurrenceSyncCallback(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Each refresh rebuilds the action menu from the current state.
     */
    @Override
    public void onRefresh() { recurrence.buildActionMenu();
    }
}
