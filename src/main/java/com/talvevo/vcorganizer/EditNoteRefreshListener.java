/*
 * Refresh callback that rebuilds the note editor's action menu each time onRefresh is called.
 */
package com.talvevo.vcorganizer;

class EditNoteRefreshListener implements EditNoteRefreshCallback {
  final EditNote editNote;

  EditNoteRefreshListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onRefresh() {
    editNote.buildActionMenu();
  }
}
