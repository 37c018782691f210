/*
 * Back button handler for the recurrence editor: it first ends the editor as cancelled, then asks
 * it to apply its slide transition.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceBackClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceBackClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.finishCancelled();
        recurrence.applySlideTransition();
    }
}
