/*
 * When the keyboard's done action is pressed in the watched field, switches the yearly section to
 * the regenerate option, clears the other two radios and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RecurrenceDoneEditorActionListener implements TextView.OnEditorActionListener {
    final EditRecurrence recurrence;

    RecurrenceDoneEditorActionListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            recurrence.yearlyOn.setChecked(false);
            recurrence.yearlyOnThe.setChecked(false);
            recurrence.yearlyRegenerate.setChecked(true);
            recurrence.reloadPattern();
        }
        // Returning false leaves the action unconsumed, so the default done handling still runs
        // after this one.
        return false;
    }
}
