/*
 * Receiver for refresh broadcasts about items. When the broadcast names this screen's note, either
 * by GUID or by item type 1 with a matching row id, it flags a pending refresh. It then copies the
 * stored sync state, dirty flag and parent id, plus the current chat user id, into the in-memory
 * note record.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.ChatSettings;

class NoteDetailMessageReceiver extends BroadcastReceiver {
    final VCNotedetail notedetail;

    NoteDetailMessageReceiver(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onReceive(Context con, Intent in) {
        String action = in.getAction();
        Logger.log("VCNotedetail BroadcastReceiver messageReceiver :" + action);

        try {
            String tmpGuid = in.getStringExtra("guid");
            // Absent row id and item type default to -2, which fails the row-based match.
            long rowId = in.getLongExtra("rowid", -2);
            int itemType = in.getIntExtra("itemtype", -2);
            Logger.log("VCNotedetail BroadcastReceiver tmpGuid :" + tmpGuid);

            // When the record has no GUID yet, it is read from the item_guid column so that the
            // GUID comparison below can match.
            if (AppUtils.isNullOrEmpty(notedetail.noteRecord.itemGuid)) {
                notedetail.noteRecord.itemGuid = notedetail.dbHelper.getColumnValue("notes", notedetail.noteRecord.rowId, "item_guid");
                Logger.log("item guid :" + notedetail.noteRecord.itemGuid);
            }

            // action is dereferenced here, so a broadcast with no action throws, and the exception
            // is only logged.
            if (action.compareTo("refresh") == 0 && (AppUtils.isEqualNullSafe(notedetail.noteRecord.itemGuid, tmpGuid) || ((itemType == 1) && (rowId == notedetail.noteRecord.rowId)))) {
                // This only records that a refresh arrived; the note text itself is not reloaded
                // here.
                notedetail.refreshRequested = true;
                //reload the sync state of the item
                ItemEntity tmpItem = notedetail.dbHelper.getItem(notedetail.noteRecord.rowId, false);
                notedetail.noteRecord.accountId = ChatSettings.getInstance(notedetail).getUserId();
                notedetail.noteRecord.syncState = tmpItem.syncState;
                notedetail.noteRecord.isDirty = tmpItem.isDirty;
                notedetail.noteRecord.parentId = tmpItem.parentId;
            }

        } catch (Exception e) {
            Logger.log("BroadcastReceiver Error: " + e.getMessage());
        }
    }
}
