package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tells the listener which row and column was tapped, then closes the popup unless the item is
 * sticky or the popup stays open.
 */
class QuickActionItemClickListener implements View.OnClickListener {

    final RecordingQuickAction owner;
    final int row;
    final int column;

    QuickActionItemClickListener(RecordingQuickAction owner, int row, int column) {
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    public void onClick(View view) {
        // Notify listener
        if (owner.actionItemClickListener != null) {
            owner.actionItemClickListener.onItemAction(owner, row, column);
        }
        if (owner.keepsOpen(row)) {
            return;
        }
        // Set before dismiss() so that call sees it.
        owner.suppressDismiss = true;
        owner.dismiss();
    }
}
