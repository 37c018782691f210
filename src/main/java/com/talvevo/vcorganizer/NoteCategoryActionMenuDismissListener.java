/*
 * Cancel-button listener that showActionMenu sets on the category adapter's action dialog. It
 * closes the dialog and leaves the selection as it is.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteCategoryActionMenuDismissListener implements DialogInterface.OnClickListener {

  final NoteCategoryListAdapter owner;

  NoteCategoryActionMenuDismissListener(NoteCategoryListAdapter _owner) {
    this.owner = _owner;
  }

  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.dismiss();
  }
}
