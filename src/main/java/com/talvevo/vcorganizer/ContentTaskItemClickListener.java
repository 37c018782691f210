/*
 * Opens a tapped task attachment by its adapter type. On Honeycomb or later, type 1 zooms inside
 * the given layout, type 3 opens the voice player, and other types open through FileOpener. It
 * first records the task id as the attachments' itemRowId and fills a timestamp still at -1 from
 * the file's last-modified time. Exceptions are logged.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;

class ContentTaskItemClickListener implements AdapterView.OnItemClickListener {
    final ContentTask task;
    final LinearLayout layout;

    ContentTaskItemClickListener(ContentTask task, LinearLayout layout) {
        this.task = task;
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Set on every click, before the item is read, so the attachments' itemRowId matches
            // this task.
            task.attachments.itemRowId = task.taskId;
            AttachEntity a = task.attachAdapterSource.getAttachment(position);
            if (!a.isFileAvailable() && a.file.exists()) {
                if (a.timestamp == -1) {
                    a.timestamp = a.file.lastModified();
                }
            }
            String filePath = a.file.getAbsolutePath();
            int type = task.attachAdapterSource.getItemType(position);
            if (type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.attachAdapterSource.zoomImageIn(view, filePath, layout);
            } else if (type == 3) {
                // Type 3 (a recording) opens the voice player, as for contacts and notes.
                task.showVoicePlayer(view, filePath);
            } else {
                // An available file is opened from getLocalPath and takes its timestamp from that
                // file; otherwise a.file is opened directly.
                if (a.isFileAvailable()) {
                    a.hasFile(task.getActivity());
                    String path = a.getLocalPath(task.getActivity());
                    File file = new File(path);
                    if (a.timestamp == -1) {
                        a.timestamp = file.lastModified();
                    }
                    FileOpener.openFile(task.getActivity(), file);
                } else {
                    FileOpener.openFile(task.getActivity(), new File(filePath));
                }
            }
        } catch (Exception ex) {
            Logger.log("setOnItemClickListener Error:" + ex.getMessage());
        }

    }
}
