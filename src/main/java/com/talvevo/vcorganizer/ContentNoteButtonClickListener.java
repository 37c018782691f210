/*
 * Shows the note screen's attachment menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentNoteButtonClickListener implements View.OnClickListener {
    final ContentNote note;

    ContentNoteButtonClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        note.showAttachMenu(view);
    }
}
