/*
 * Long-press handler for the attachment list that looks up the attachment at the pressed position
 * and opens the activity's attachment menu for it.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener
implements AdapterView.OnItemLongClickListener
{
    final VCContactdetail activity;

    ItemLongClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list position indexes attachedFiles directly; an out-of-range position is caught
            // and logged.
            AttachEntity item = activity.attachmentBuffer.attachedFiles.get(position);
            activity.showAttachmentMenu(view, item, position);
        } catch (Exception e) {
            Logger.log("setOnItemLongClickListener Error:"
                    + e.getMessage());
        }

        // True on every path, so the press is consumed even after an error.
        return true;
    }
}
