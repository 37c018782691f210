/*
 * Forwards a tap on a folder row's arrow icon to the picker, using the row index stored in the
 * icon's tag.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;

class FolderRowClickListener implements View.OnClickListener {
    final FolderListAdapter adapter;

    FolderRowClickListener(FolderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            ImageView buttonView = (ImageView) v;
            // A view without an Integer tag throws here; the error is logged and the tap does
            // nothing.
            int index = (Integer) (buttonView.getTag());
            adapter.folder.onFolderSelected(index);
        } catch (Exception e) {
            Logger.log("getPhoneSMSLayout setOnClickListener Error:" + e.getMessage());
        }
    }
}
