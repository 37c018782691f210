package com.talvevo.vcorganizer;

class EditNoteValueListener implements EditNoteValueCallback {
  final EditNote editNote;

  EditNoteValueListener(EditNote editNote) {
    this.editNote = editNote;
  }

  /**
   * Single selections are ignored; only range callbacks change the color.
   */
  @Override
  public void onItemSelected(int value) {
  }

  @Override
  public void onItemRangeSelected(int value1, int value2) {
    // only the second value is passed on
    editNote.setSelectedColorValue(value2);
  }
}
