/*
 * Handles the yes or no answer on a dialog about cancelling the sync session with the buddy's
 * machine. On yes, it asks SyncSessionManager to cancel. Only if that succeeds does it show a
 * toast, update the action buttons, clear syncInProgress and reload the message list.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;

class OutlookSyncCancelListener implements DialogInterface.OnClickListener {
    final ChatMessages messages;

    OutlookSyncCancelListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(DialogInterface dialogInter, int yesno) {
        switch (yesno) {
            case DialogInterface.BUTTON_POSITIVE:

                boolean cancelled = SyncSessionManager.cancelSession(messages,
                        messages.buddy.machineName);

                // If cancelSession returns false nothing changes, and syncInProgress stays set.
                if (cancelled) {
                    Toast.makeText(
                            messages,
                            messages.getString(R.string.sync_outlook_in_progress_cancelled),
                            Toast.LENGTH_SHORT).show();
                    messages.updateActionButtons();
                    messages.syncInProgress = false;
                    messages.updateMessageList(true);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
