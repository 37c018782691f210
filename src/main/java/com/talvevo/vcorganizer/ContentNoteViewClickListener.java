/*
 * Shows the note screen's options menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentNoteViewClickListener implements View.OnClickListener {
    final ContentNote note;

    ContentNoteViewClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        note.showOptionsMenu(v);
    }
}
