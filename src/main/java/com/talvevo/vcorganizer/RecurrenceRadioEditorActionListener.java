/*
 * On the keyboard's done action, selects "end after" among the range radios, clears "no end" and
 * "on the", and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RecurrenceRadioEditorActionListener implements TextView.OnEditorActionListener {
    final EditRecurrence recurrence;

    RecurrenceRadioEditorActionListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // All three radios are set by hand, so exactly one stays checked whatever was checked
            // before.
            recurrence.rangeNoEnd.setChecked(false);
            recurrence.rangeEndAfter.setChecked(true);
            recurrence.rangeOnThe.setChecked(false);
            recurrence.reloadPattern();
        }
        // Returns false for every action, so default editor handling still follows.
        return false;
    }
}
