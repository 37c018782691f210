/*
 * Long-press listener on each grid cell that passes the cell to itemLongClick and returns true, so
 * the press is consumed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteCategoryCellLongClickListener implements View.OnLongClickListener {
  final NoteCategoryListAdapter owner;

  NoteCategoryCellLongClickListener(NoteCategoryListAdapter _owner) {
    this.owner = _owner;
  }

  public boolean onLongClick(View view) {
     owner.itemLongClick(view);
    return true;
  }
}
