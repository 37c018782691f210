package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The back button of the header keeps the attendee and returns it.
 */
class AttendeeDoneClickListener implements View.OnClickListener {
    final EditAttendee editor;

    AttendeeDoneClickListener(EditAttendee editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.saveAttendee();
    }
}
