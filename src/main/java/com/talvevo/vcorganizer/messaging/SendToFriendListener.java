/*
 * Applies a share dialog's choice for one item. Spinner position 0 removes the share; other
 * positions share with the buddies in the BuddySelectAdapter's map. Mode 7 items are saved and
 * reloaded through owner.refreshItems. Other modes either send to every picked buddy, or save the
 * share and send only to buddies not shared with before. Any exception is logged and ends the
 * handler.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

import java.util.ArrayList;
import java.util.Map;

final class SendToFriendListener implements DialogInterface.OnClickListener {
    final Spinner spinner;
    final ContactDatabase owner;
    final int mode;
    final long itemId;
    final BuddySelectAdapter selectedUsers;
    final int shareMode;
    final CheckBox checkBox;
    final String sharedWith;
    /**
     * Share flag of the existing share; a change from it forces a full send.
     */
    final boolean previousShared;
    /**
     * Buddies already shared with, matched by user id.
     */
    final ArrayList existingBuddies;

    SendToFriendListener(Spinner spinner, ContactDatabase owner, int mode, long itemId, BuddySelectAdapter selectedUsers, int shareMode, CheckBox checkBox, String sharedWith, boolean previousShared, ArrayList existingBuddies) {
        this.spinner = spinner;
        this.owner = owner;
        this.mode = mode;
        this.itemId = itemId;
        this.selectedUsers = selectedUsers;
        this.shareMode = shareMode;
        this.checkBox = checkBox;
        this.sharedWith = sharedWith;
        this.previousShared = previousShared;
        this.existingBuddies = existingBuddies;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int onClick) {
        try {
            int position = spinner.getSelectedItemPosition();
            if (position == 0) {
                owner.removeItemShare(AppUtils.getTableName(mode), itemId);
                // Mode 7 reloads the items; other modes drop the cached item before the auto
                // broadcast mode is fetched.
                if (mode == 7) {
                    owner.refreshItems();
                } else {
                    MessageHelper.invalidateItemCache(owner, mode, itemId);
                }
                MessageHelper.getItemAutoBroadCastMode(owner, mode, itemId);
                return;
            }
            // Position 2 shares; position 1, or any other non-zero position, gives share false.
            boolean share = position == 2;
            ArrayList<Buddy> buddies = new ArrayList<Buddy>();
            for (Map.Entry<String, Buddy> buddyEntry : selectedUsers.buddyMap.entrySet()) {
                buddies.add(buddyEntry.getValue());
            }
            Logger.log("Selected Users Count:" + buddies.size());
            Logger.log("Selected org_share_mode:" + shareMode);
            int enableSync = checkBox.isChecked() ? 1 : 0;
            if (mode == 7) {
                owner.saveItemShare(AppUtils.getTableName(mode), itemId, AppUtils.getShareXml(buddies), share, enableSync);
                owner.refreshItems();
                MessageHelper.getItemAutoBroadCastMode(owner, mode, itemId);
                return;
            }
            // A full send happens when there was no share, the share flag changed, or shareMode is
            // 0. E.g. previousShared true with position 1 sends type 0 to every picked buddy.
            if (sharedWith == null || previousShared != share || shareMode == 0) {
                if (share) {
                    MessageHelper.sendItemToBuddies(owner, buddies, 1, mode, itemId);
                } else {
                    MessageHelper.sendItemToBuddies(owner, buddies, 0, mode, itemId);
                }
                MessageHelper.invalidateItemCache(owner, mode, itemId);
                return;
            }
            owner.saveItemShare(AppUtils.getTableName(mode), itemId, AppUtils.getShareXml(buddies), share, enableSync);
            // This local list shadows the field. It gathers the picked buddies whose user id
            // matches none already shared; e.g. picking A, B and C with A already shared keeps B
            // and C, which get type 3.
            ArrayList<Buddy> existingBuddies = new ArrayList<Buddy>();
            for (int i = 0; i < buddies.size(); i++) {
                boolean buddyExists = false;
                for (int j = 0; j < this.existingBuddies.size(); j++) {
                    if (AppUtils.isEqualNullSafe(((Buddy) this.existingBuddies.get(j)).getUserId(), buddies.get(i).getUserId())) {
                        buddyExists = true;
                        break;
                    }
                }
                if (!buddyExists) {
                    existingBuddies.add(buddies.get(i));
                }
            }
            Logger.log("Selected Users new_buddies.size():" + existingBuddies.size());
            // Nothing is sent when every picked buddy was already shared with, though the share
            // was still saved above.
            if (existingBuddies.size() > 0) {
                MessageHelper.sendItemToBuddies(owner, existingBuddies, 3, mode, itemId);
            }
        } catch (Exception ex) {
            Logger.log("Send to Friend Error:" + ex.getMessage());
        }
    }
}
