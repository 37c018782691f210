/*
 * Collects the sender addresses of the ticked subscription requests into one comma-separated
 * string and passes it to acceptRejectUsers with false.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;

class UserSelectionInviteListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    final boolean[] selected;

    UserSelectionInviteListener(ChatActivity activity, boolean[] selected) {
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int onClick) {
        String selectedUser = "";
        // Positions in selected line up with MessageHelper.subscriptions. The first match is taken
        // bare and later ones get a comma, so ticks at 1 and 3 give "b,d".
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (selectedUser.length() == 0) {
                    selectedUser = MessageHelper.subscriptions.get(i).getFrom();
                } else {
                    selectedUser = selectedUser + "," + MessageHelper.subscriptions.get(i).getFrom();
                }
            }
        }
        Logger.log("selectedUser:" + selectedUser);
        activity.acceptRejectUsers(selectedUser, false);
    }
}
