package com.talvevo.vcorganizer;

class RecurrenceMenuItemListener implements EditNoteValueCallback {
    final EditRecurrence recurrence;

    RecurrenceMenuItemListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Single selections are ignored; the end of a range is the chosen menu item.
     */
    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemRangeSelected(int position, int range) {
        recurrence.handleMenuItem(range);
    }
}
