package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The name row picks the attendee from the contacts.
 */
class AttendeePickClickListener implements View.OnClickListener {
    final EditAttendee editor;

    AttendeePickClickListener(EditAttendee editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.selectAttendee();
    }
}
