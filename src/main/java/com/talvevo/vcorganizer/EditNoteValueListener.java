package com.talvevo.vcorganizer;

class EditNoteValueListener implements EditNoteValueCallback {
  final EditNote editNote;

  EditNoteValueListener(EditNote editNote) {
    this.editNote = editNote;
  }

  /**
   * Single selections are ignored; only range callbacks run a menu action.
   */
  @Override
  public void onItemSelected(int value) {
  }

  @Override
  public void onItemRangeSelected(int value1, int value2) {
    // only the second value, the picked menu action, is passed on
    editNote.handleMenuAction(value2);
  }
}
