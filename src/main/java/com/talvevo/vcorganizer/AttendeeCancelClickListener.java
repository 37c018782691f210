package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The name row picks the attendee from the contacts.
 */
class AttendeeCancelClickListener implements View.OnClickListener {
    final EditAttendee editor;

    AttendeeCancelClickListener(EditAttendee editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.selectAttendee();
    }
}
