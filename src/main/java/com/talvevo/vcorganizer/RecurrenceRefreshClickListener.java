package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceRefreshClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceRefreshClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        // The edit is cancelled first, then the theme style is reapplied.
        recurrence.finishCancelled();
        recurrence.applyThemeStyle();
    }
}
