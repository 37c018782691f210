/*
 * Long-press handler for the attachment list. It takes the entity at the pressed position from the
 * attachment manager's list and shows the attachment menu for it, anchored at the pressed view.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class TaskAttachmentItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VCTaskdetail taskdetail;

    TaskAttachmentItemLongClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        try {
            AttachEntity attachEntity = taskdetail.attachmentManager.attachedFiles.get(position);
            VCTaskdetail.callShowAttachmentMenu(this.taskdetail, view, attachEntity, position);
        } catch (Exception er) {
            Logger.log("setOnItemLongClickListener Error:" + er.getMessage());
        }
        // Returning true consumes the long press even when the lookup fails, so no item click
        // follows it.
        return true;
    }
}
