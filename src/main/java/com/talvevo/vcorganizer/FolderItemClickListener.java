/*
 * Handles taps on folder list rows: the ".." row goes to openFolder, and any other row becomes the
 * highlighted selection.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final SelectMobileFolder folder;

    FolderItemClickListener(SelectMobileFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onItemClick(AdapterView parent, View convertView, int position, long id) {
        try {
            String key = folder.adapter.getName(position);
            // The test uses the row's display name; an out-of-range position throws and is
            // ignored.
            if (key.compareTo("..") == 0) {
                folder.openFolder(position);
            } else {
                folder.adapter.setSelected(position);
            }
        } catch (Exception e) {
        }
    }
}
