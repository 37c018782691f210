package com.talvevo.vcorganizer;

import android.view.View;

class ItemLongClickListener3 implements View.OnLongClickListener {
  final NoteCategoryListAdapter owner;

  ItemLongClickListener3(NoteCategoryListAdapter _owner) {
    this.owner = _owner;
  }

  public boolean onLongClick(View view) {
     owner.itemLongClick(view);
    return true;
  }
}
