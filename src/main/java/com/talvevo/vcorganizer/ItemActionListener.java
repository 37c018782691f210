package com.talvevo.vcorganizer;

import android.util.Log;
import android.widget.Toast;

/**
 * Handles action codes for one attachment: 1 asks before deleting it, 3 shares it and 2 makes it the default.
 */
class ItemActionListener
implements PopupItemActionListener
{
    final VCContactdetail activity;
    final AttachEntity item;
    final int position;

    ItemActionListener(VCContactdetail activity, AttachEntity item, int position)
    {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    /**
     * The callback's item and position are shadowed; the stored attachment and position are always
     * used.
     */
    @Override
    public void onItemAction(RecordingQuickAction item, int position, int action) {
        try {
            if (action == 1) {
                activity.showDeleteConfirm(4, this.item);
            }

            if (action == 3) {
                int itemType = activity.attachAdapter.getItemType(this.position);
                AppUtils.shareFile(activity, itemType, this.item);
            }

            if (action == 2) {
                activity.attachmentsAdded = true;
                activity.attachmentBuffer.setDefault(this.position);

                // Here the buffer is saved before the redraw, so the store reflects the new default
                // even if redrawing fails.
                activity.database.saveAttachments(4, activity.rowId, activity.attachmentBuffer, false);
                activity.refreshFriends(true);
                activity.showAttachList();
            }
        } catch (Exception e) {
            Log.e("ItemActionListener", "Attachment action " + action + " failed", e);
            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
