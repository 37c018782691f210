/*
 * Click handler that closes the recurrence editor through finishWithCode5, taking no input from
 * the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceFinishClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceFinishClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0) {
        recurrence.finishWithCode5();
    }
}
