package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens a tapped attachment of the contact. Images zoom in place, type 3 shows the recording row,
 * and every other type goes to the file opener.
 */
class ContactDetailAttachItemClickListener implements AdapterView.OnItemClickListener {
    final VCContactdetail activity;

    ContactDetailAttachItemClickListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            AttachEntity item = activity.attachAdapter.getAttachment(position);
            if (!item.isFileAvailable() && item.file.exists() && item.timestamp == -1)
                item.timestamp = item.file.lastModified();
            String filepath = item.file.getAbsolutePath();
            int itemType = activity.attachAdapter.getItemType(position);
            if (itemType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity.attachAdapter.zoomImage(view, filepath);
            } else if (itemType == 3) {
                activity.showCopyMenu(view, filepath);
            } else if (item.isFileAvailable()) {
                item.hasFile(activity);
                File file = new File(item.getLocalPath(activity));
                if (item.timestamp == -1)
                    item.timestamp = file.lastModified();
                FileOpener.openFile(activity, file);
            } else {
                FileOpener.openFile(activity, new File(filepath));
            }
        } catch (Exception e) {
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
