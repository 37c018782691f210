/*
 * Opens a tapped attachment by its adapter type. Type 1 zooms the image, type 3 opens the voice
 * player, and other files open through FileOpener, which uses the entity's local path when the
 * entity reports its file as available.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class NoteDetailItemClickListener implements AdapterView.OnItemClickListener {
    final VCNotedetail notedetail;

    NoteDetailItemClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        try {
            AttachEntity item = notedetail.attachmentAdapter.getAttachment(pos);
            // A timestamp of -1 means unset. It is filled from the file's modification time when
            // the file is not marked available but exists on disk.
            if ((!item.isFileAvailable()) && (item.file.exists()) && (item.timestamp == -1))
                item.timestamp = item.file.lastModified();

            String fileName = item.file.getAbsolutePath();
            int itemType = notedetail.attachmentAdapter.getItemType(pos);
            // Type 1 zooms only on Honeycomb or later; on older versions an image falls through to
            // the file-opening branches.
            if (itemType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notedetail.attachmentAdapter.zoomImage(view, fileName);
            } else
                if (itemType == 3) {
                    notedetail.showVoicePlayer(view, fileName);
                } else
                if (item.isFileAvailable()) {
                    item.hasFile(notedetail);
                    // fileName is replaced by the local path, and the timestamp, if still unset,
                    // is taken from that file.
                    fileName = item.getLocalPath(notedetail);

                    File attachedFile = new File(fileName);

                    if (item.timestamp == -1)
                        item.timestamp = attachedFile.lastModified();

                    FileOpener.openFile(notedetail, attachedFile);
                } else {
                    FileOpener.openFile(notedetail, new File(fileName));
                }
        } catch (Exception e) {
            // Any failure is only logged, and the tap does nothing.
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
