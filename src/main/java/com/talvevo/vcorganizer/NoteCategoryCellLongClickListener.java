package com.talvevo.vcorganizer;

import android.view.View;

class NoteTreeCellLongClickListener implements View.OnLongClickListener {
  final NoteCategoryListAdapter owner;

  NoteTreeCellLongClickListener(NoteCategoryListAdapter _owner) {
    this.owner = _owner;
  }

  public boolean onLongClick(View view) {
     owner.itemLongClick(view);
    return true;
  }
}
