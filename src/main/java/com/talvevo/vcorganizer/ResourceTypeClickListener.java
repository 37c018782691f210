/*
 * Click listener that makes the four attendee-type buttons of an EditAttendee one exclusive group.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ResourceTypeClickListener implements View.OnClickListener {
    final EditAttendee editor;

    ResourceTypeClickListener(EditAttendee editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // Each button is compared with the clicked view, so the clicked button ends checked and
        // the other three unchecked.
        editor.requiredButton.setChecked(editor.requiredButton == v);
        editor.optionalButton.setChecked(editor.optionalButton == v);
        editor.resourceButton.setChecked(editor.resourceButton == v);
        editor.organizerButton.setChecked(editor.organizerButton == v);
    }
}
