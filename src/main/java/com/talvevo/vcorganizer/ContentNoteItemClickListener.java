/*
 * Opens a tapped note attachment by its adapter type. From Honeycomb on, type 1 is zoomed inside
 * the note's root layout, type 3 opens the voice player, and anything else goes through
 * FileOpener. It first sets the manager's itemRowId to the note row and fills an unset timestamp
 * (-1) from the file's modification time. Exceptions are logged.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ContentNoteItemClickListener implements AdapterView.OnItemClickListener {
    final ContentNote note;

    ContentNoteItemClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            note.attachmentManager.itemRowId = note.rowId;
            AttachEntity a = note.attachmentAdapter.getAttachment(position);
            if (!a.isFileAvailable() && a.file.exists()) {
                if (a.timestamp == -1) {
                    a.timestamp = a.file.lastModified();
                }
            }
            String filePath = a.file.getAbsolutePath();
            int type = note.attachmentAdapter.getItemType(position);
            if (type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                note.attachmentAdapter.zoomImageIn(view, filePath, note.rootLayout);
            } else if (type == 3) {
                note.showVoicePlayer(view, filePath);
            } else {
                // Available files are opened via getLocalPath, which also supplies the timestamp
                // while it is still -1; otherwise a.file's own path is opened.
                if (a.isFileAvailable()) {
                    a.hasFile(note.getActivity());
                    String path = a.getLocalPath(note.getActivity());
                    File file = new File(path);
                    if (a.timestamp == -1) {
                        a.timestamp = file.lastModified();
                    }
                    FileOpener.openFile(note.getActivity(), file);
                } else {
                    FileOpener.openFile(note.getActivity(), new File(filePath));
                }
            }
        } catch (Exception ex) {
            Logger.log("setOnItemClickListener Error:" + ex.getMessage());
        }

    }
}
