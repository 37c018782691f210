/*
 * Click handler that only calls the editor's trySave, so saving and any checks it makes live in
 * that method.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceSaveClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceSaveClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.trySave();
    }
}
