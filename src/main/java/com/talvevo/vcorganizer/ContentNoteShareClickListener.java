/*
 * Opens the AttachmentUtils attachment menu for the note's activity, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentNoteShareClickListener implements View.OnClickListener {
    final ContentNote note;

    ContentNoteShareClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        AttachmentUtils.showAttachmentMenu(note.getActivity(), v);
    }
}
