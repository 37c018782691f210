/*
 * Refresh callback that rebuilds the note detail action menu each time it fires.
 */
package com.talvevo.vcorganizer;

class NoteDetailShowListener implements OnRefreshListener {
    final VCNotedetail notedetail;

    NoteDetailShowListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onRefresh() {
        Logger.log("onShow");
        notedetail.buildActionMenu();
    }
}
