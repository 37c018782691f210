/*
 * Receiver bound to one note detail screen. It shows the draft-saved indicator when a refresh
 * broadcast of the draft-saved type names this screen's note row.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DraftSavedReceiver extends BroadcastReceiver {
    final VCNotedetail notedetail;

    DraftSavedReceiver(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onReceive(Context con, Intent in) {
        String action = in.getAction();
        String mime = in.getType();

        Logger.log("VCNotedetail onReceive :" + action);
        Logger.log("VCNotedetail type :" + mime);

        try {
            // Both the action and the type must match exactly; any other broadcast is ignored.
            if (AppUtils.isEqualNullSafe(mime, "content://draft_saved") && AppUtils.isEqualNullSafe(action, "refresh")) {
                // Absent extras default to -2, and -2 never passes the item type check below.
                int itemType = in.getIntExtra("itemtype", -2);
                long rowId = in.getLongExtra("rowid", -2);
                Logger.log("VCNotedetail onReceive type/rowid:" + itemType + "/" + rowId);

                // Type 1 is the type under which this screen saves its drafts, as
                // NoteDetailAutoSaveRunnable passes 1 to DraftSaveTask.
                if (1 == itemType && notedetail.rowId == rowId) {
                    notedetail.showDraftSaved();
                }
            }
        } catch (Exception e) {
            Logger.log("VCNotedetail BroadcastReceiver Error: " + e.getMessage());
        }
    }
}
