/*
 * Same exclusive-choice logic as the optional listener: the tapped attendee-type button is checked
 * and the other three are cleared.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class OrganizerTypeClickListener implements View.OnClickListener {
    final EditAttendee editor;

    OrganizerTypeClickListener(EditAttendee editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // A view that is none of these four leaves all unchecked.
        editor.requiredButton.setChecked(editor.requiredButton == v);
        editor.optionalButton.setChecked(editor.optionalButton == v);
        editor.resourceButton.setChecked(editor.resourceButton == v);
        editor.organizerButton.setChecked(editor.organizerButton == v);
    }
}
