package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnClickListener {

  final NoteCategoryListAdapter owner;

  DismissListener2(NoteCategoryListAdapter _owner) {
    this.owner = _owner;
  }

  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.dismiss();
  }
}
