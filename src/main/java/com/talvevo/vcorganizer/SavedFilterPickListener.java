/*
 * Reloads the filter screen from the saved filter name at the picked index; a bad index or a
 * reload error is silently ignored.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SavedFilterPickListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    SavedFilterPickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            filter.reloadUi(filter.savedFilterNames.get(id));
        } catch (Exception ex) {
        }
    }
}
