/*
 * Dialog button handler that, on the positive button, removes one attachment from the activity's
 * attachment buffer, redraws the list and stores the buffer for the contact row, and does nothing
 * for any other button.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmDeleteClickListener
implements DialogInterface.OnClickListener
{
    final VCContactdetail activity;
    final AttachEntity item;
    final int position;

    ConfirmDeleteClickListener(VCContactdetail activity, AttachEntity item, int position)
    {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // Set before the delete, so it stays true even if a later step throws; any
                    // exception from these steps is swallowed below.
                    activity.attachmentsAdded = true;
                    activity.attachmentBuffer.deleteFile(item);
                    try {
                        activity.refreshFriends(true);
                        activity.showAttachList();
                    } finally {
                        // Saved last, after the list is redrawn; the save still runs if the
                        // redraw throws, so the in-memory removal is also stored.
                        activity.database.saveAttachments(position, activity.rowId, activity.attachmentBuffer, true);
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
