/*
 * Handles a pick from a list of share options. The Integer at the picked index of options is the
 * share type passed on. With no key, kind 2 sends the item through SyncMessageSender and any other
 * kind opens the user selection dialog. With a key, the item goes straight to that single buddy.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;

import java.util.ArrayList;

final class ShareOptionListener implements DialogInterface.OnClickListener {
    final String key;
    final int kind;
    final ContactDatabase owner;
    final int category;
    final long itemId;
    final ArrayList options;

    ShareOptionListener(String key, int kind, ContactDatabase owner, int category, long itemId, ArrayList options) {
        this.key = key;
        this.kind = kind;
        this.owner = owner;
        this.category = category;
        this.itemId = itemId;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // Dismissed first, so the dialog is already closed even if a send throws.
        dialogInterface.dismiss();

        if (AppUtils.isNullOrEmpty(key)) {

            if (kind == 2) {
                // which indexes options, so the list must follow the order of the dialog's
                // entries.
                SyncMessageSender.sendItem(owner, category, itemId, owner.context, ((Integer) options.get(which)).intValue());
                return;
            } else {
                MessageHelper.showSelectUsersDialog(owner, category, itemId, ((Integer) options.get(which)).intValue(), (String) null);
                return;
            }

        } else {

            ArrayList selectedBuddies = new ArrayList();
            selectedBuddies.add(MessageHelper.getBuddy(key));
            MessageHelper.sendItemToBuddies(owner, selectedBuddies, (Integer) options.get(which), category, itemId);
        }
    }
}
