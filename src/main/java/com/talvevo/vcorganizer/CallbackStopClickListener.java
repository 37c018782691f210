package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

/**
 * Saves the recording first, so the listener runs after the file is stored.
 */
class CallbackStopClickListener implements View.OnClickListener {

    final PopupMenu owner;
    final int row;
    final int column;

    CallbackStopClickListener(PopupMenu owner, int row, int column) {
        this.owner = owner;
        this.row = row;
        this.column = column;
    }

    public void onClick(View view) {
        // If any step throws, the error is logged and the later steps are skipped, including the dismiss.
        try {
            owner.stopRecordAndSave();
            // Notify listener
            if (owner.mActionItemClickListener != null) {
                owner.mActionItemClickListener.onItemAction(owner, row, column);
            }
            owner.suppressDismiss = true;
            owner.dismiss();
        } catch (Exception ex) {
            Log.e("CallbackStopClickListener", "Failed to stop and save recording", ex);
        }
    }
}
