/*
 * Handles a tap on one popup menu cell: it reports the cell's fixed row and column to the owner's
 * item listener, if one is set, and then closes the popup.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CallbackClickListener implements View.OnClickListener {

    final PopupMenu owner;
    final int row;
    final int column;

    CallbackClickListener(PopupMenu owner, int row, int column) {
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    public void onClick(View v) {
        if (owner.mActionItemClickListener != null) {
            owner.mActionItemClickListener.onItemAction(owner, row, column);
        }
        owner.suppressDismiss = true;
        owner.dismiss();
    }
}
