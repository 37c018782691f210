/*
 * Opens a tapped contact attachment by its adapter type. On Honeycomb or later, type 1 is zoomed
 * inside the given layout; type 3 goes to the voice player; everything else opens through
 * FileOpener. First it points the attach manager at this contact and fills an unset timestamp (-1)
 * from the file's modification time. Exceptions are logged.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;

class ContentContactFileClickListener implements AdapterView.OnItemClickListener {
    final ContentContact contact;
    final LinearLayout layout;

    ContentContactFileClickListener(ContentContact contact, LinearLayout layout) {
        this.contact = contact;
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Set on every click, before the item is read, so the attach manager's parentRowId
            // matches this contact.
            contact.attachManager.parentRowId = contact.contactId;
            AttachEntity a = contact.attachAdapter.getAttachment(position);
            if (!a.isFileAvailable() && a.file.exists()) {
                if (a.timestamp == -1) {
                    a.timestamp = a.file.lastModified();
                }
            }
            String filePath = a.file.getAbsolutePath();
            int type = contact.attachAdapter.getItemType(position);
            // Type 1 on versions below Honeycomb falls through to the generic FileOpener branch.
            if (type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contact.attachAdapter.zoomImageIn(view, filePath, layout);
            } else if (type == 3) {
                contact.showVoicePlayer(view, filePath);
            } else {
                // When isFileAvailable is true, the file is opened from getLocalPath and its
                // timestamp comes from that path; otherwise a.file is opened directly.
                if (a.isFileAvailable()) {
                    a.hasFile(contact.getActivity());
                    String path = a.getLocalPath(contact.getActivity());
                    File file = new File(path);
                    if (a.timestamp == -1) {
                        a.timestamp = file.lastModified();
                    }
                    FileOpener.openFile(contact.getActivity(), file);
                } else {
                    FileOpener.openFile(contact.getActivity(), new File(filePath));
                }
            }
        } catch (Exception ex) {
            Logger.log("setOnItemClickListener Error:" + ex.getMessage());
        }
    }
}
