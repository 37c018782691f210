/*
 * Maps note quick-action ids: 1 shows links, 2 shares the body text, 3 shows email options, 4 adds
 * a comment, 5 edits the comment and 6 picks users. Ids 7 to 10 increase text size and toggle
 * color mode, hyperlinks and selectable text. Each id is tested separately, unknown ids do
 * nothing, and exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import com.talvevo.vcorganizer.messaging.MessageHelper;

@SuppressWarnings({"UnusedAssignment", "UnusedDeclaration"})
class ContentNoteActionListener implements PopupItemActionListener {
    final ContentNote note;

    ContentNoteActionListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        try {
            if (actionId == 1) {
                note.showLinks();
            }
            if (actionId == 2) {
                // Null or empty body text is not shared, so id 2 then has no effect.
                if (!AppUtils.isNullOrEmpty(note.bodyText.getText().toString())) {
                    AppUtils.startAction(note.getActivity(), note.bodyText.getText().toString());
                }
            }
            if (actionId == 3) {
                note.showEmailOptions();
            }
            if (actionId == 4) {
                note.addComment();
            }
            if (actionId == 5) {
                // Kind 1 is the same kind the note save code passes to saveAttachments.
                MessageHelper.openEditComment(note.getActivity(), 1, note.noteItem.rowId);
            }
            if (actionId == 6) {
                MessageHelper.showSelectUsersDialog(note.database, 1, note.noteItem.rowId, 3);
            }
            if (actionId == 7) {
                note.increaseTextSize();
            }
            if (actionId == 8) {
                note.toggleColorMode();
            }
            if (actionId == 9) {
                note.toggleHyperlink();
            }
            if (actionId == 10) {
                note.toggleTextSelectable();
            }

        } catch (Exception ex) {
        }
    }

}
