/*
 * Click handler whose only action is to end the recurrence editor through finishCancelled; the
 * clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceCancelClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceCancelClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        // Same exit as RecurrenceBackClickListener, without the theme step.
        recurrence.finishCancelled();
    }
}
