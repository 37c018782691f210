/*
 * Opens the item menu for the attachment at the long-pressed list position.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class ContentTaskItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final ContentTask task;
    ContentTaskItemLongClickListener(ContentTask task){
        this.task = task;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            AttachEntity item = task.attachments.attachedFiles.get(position);
            task.showListMenu(view, item, position);
        }catch(Exception ex){Logger.log("setOnItemLongClickListener Error:"+ex.getMessage());}
        // Returns true even after a failed lookup, so the long press counts as handled either way.
        return true;
    }
}
