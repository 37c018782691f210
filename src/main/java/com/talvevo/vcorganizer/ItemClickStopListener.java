/*
 * Stop item for the recording popup. It stops chat recording, reports its row and column to the
 * owner's listener if one is set, then dismisses the popup. Any exception is swallowed without a
 * log, and a failed stop leaves the popup open.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ItemClickStopListener implements View.OnClickListener {

    final RecordingQuickAction owner;
    final int row;
    final int column;

    ItemClickStopListener(RecordingQuickAction owner, int row, int column) {
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    public void onClick(View view) {
        try {
            owner.stopChatRecording();
            // Notify listener
            if (owner.actionItemClickListener != null) {
                owner.actionItemClickListener.onItemAction(owner, row, column);
            }
            owner.suppressDismiss = true;
            owner.dismiss();
        } catch (Exception ex) {
        }
    }
}
