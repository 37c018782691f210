/*
 * Tap handler for the attachment list that opens the tapped attachment by kind: type 1 is zoomed
 * inline on Honeycomb or later, type 3 goes to the voice player, and anything else goes to
 * FileOpener. For those, it opens the item's local copy when the item reports its file available,
 * otherwise the file at the item's own path. A timestamp of -1 is filled in from the file's
 * modification time, and errors are only logged.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class OpenItemClickListener
implements AdapterView.OnItemClickListener
{
    final VCContactdetail activity;

    OpenItemClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            AttachEntity item = activity.attachAdapter.getAttachment(position);
            // A timestamp of -1 is replaced only when the file exists, so a missing file keeps -1.
            if(item.isFileAvailable() == false) {
                if(item.file.exists() && item.timestamp == -1)
                    item.timestamp = item.file.lastModified();
            }
            String filepath = item.file.getAbsolutePath();
            int itemType = activity.attachAdapter.getItemType(position);
            Logger.log("onItemClick file_type:" + itemType);
            // Below Honeycomb, type 1 is not zoomed and falls through to the file opener.
            if (itemType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity.attachAdapter.zoomImage(view, filepath);
                return;
            }
            else if (itemType == 3) {
                activity.showVoicePlayer(view, filepath);
                return;
            }

            if(item.isFileAvailable()) {
                item.hasFile(activity);
                String localFile = item.getLocalPath(activity);
                File file2check = new File(localFile);
                // Same -1 check, here applied to the local copy's modification time.
                if(item.timestamp == -1)
                    item.timestamp = file2check.lastModified();
                FileOpener.openFile(activity, file2check);
            } else {
                File file2check = new File(filepath);
                FileOpener.openFile(activity, file2check);
            }
        } catch (Exception e) {
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
