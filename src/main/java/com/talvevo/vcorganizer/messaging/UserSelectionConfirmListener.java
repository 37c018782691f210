/*
 * Joins the sender addresses of the ticked subscription requests with commas and passes them to
 * acceptRejectUsers with true.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;

class UserSelectionConfirmListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    final boolean[] selected;

    UserSelectionConfirmListener(ChatActivity activity, boolean[] selected) {
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int onClick) {
        String selectedUser = "";
        // Index i in selected matches index i in MessageHelper.subscriptions. E.g. ticks at 0 and
        // 2 give "a,c" with no leading comma; with nothing ticked, an empty string is passed.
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
        activity.acceptRejectUsers(selectedUser, true);
    }
}
