package com.talvevo.vcorganizer;

class RecurrenceSeekListener implements EditNoteValueCallback {
    final EditRecurrence recurrence;

    RecurrenceSeekListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Single selections are ignored; only a range sets the interval.
     */
    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemRangeSelected(int position, int range) {
        recurrence.applyInterval(range);
    }
}
