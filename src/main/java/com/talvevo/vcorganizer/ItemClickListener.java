/*
 * Opens the tapped attachment from the task detail list. It reads the entity and its item type
 * from the adapter and fills in a missing timestamp from the file's modification time. It then
 * zooms type 1 items in place, or hands a file to FileOpener, using the entity's local path when
 * it reports a file available.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final VCTaskdetail taskdetail;

    ItemClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        try {
            AttachEntity attachEntity = taskdetail.attachmentAdapter.getAttachment(position);
            // A timestamp of -1 is replaced by lastModified here only when the file exists and the
            // entity reports no available file.
            if (!attachEntity.isFileAvailable() && attachEntity.file.exists() && attachEntity.timestamp == -1) {
                attachEntity.timestamp = attachEntity.file.lastModified();
            }
            String filePath = attachEntity.file.getAbsolutePath();
            int itemType = taskdetail.attachmentAdapter.getItemType(position);

            // Type 1 zooms only on Honeycomb or later. On older versions such an item falls
            // through to the later branches and is opened as a file.
            if (itemType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                taskdetail.attachmentAdapter.zoomImage(view, filePath);
            } else if (itemType == 3) {
                FileOpener.openFile(taskdetail, new File(filePath));
            } else if (attachEntity.isFileAvailable()) {
                // hasFile runs before getLocalPath, and a timestamp still at -1 is then taken from
                // the local file.
                attachEntity.hasFile(taskdetail);
                String filePath2 = attachEntity.getLocalPath(taskdetail);
                File file = new File(filePath2);
                if (attachEntity.timestamp == -1) {
                    attachEntity.timestamp = file.lastModified();
                }
                FileOpener.openFile(taskdetail, file);
            } else {
                File file = new File(filePath);
                FileOpener.openFile(taskdetail, file);
            }
        } catch (Exception er) {
            Logger.log("setOnItemClickListener Error:" + er.getMessage());
        }
    }
}
