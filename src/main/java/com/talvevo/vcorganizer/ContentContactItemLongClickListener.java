package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press opens the item menu for the attachment at that position.
 */
class ContentContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContentContact contact;
    ContentContactItemLongClickListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Reads attachManager.attachedFiles directly, so position must be a valid index into that
            // list. An index out of range is logged.
            AttachEntity a = contact.attachManager.attachedFiles.get(position);
            contact.showListMenu(view,a, position);
        } catch (Exception ex) {
            Logger.log("setOnItemLongClickListener Error:" + ex.getMessage());
        }
        // Returns true even after an error, so the long press is always reported as consumed.
        return true;
    }

}
