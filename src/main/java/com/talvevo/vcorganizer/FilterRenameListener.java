/*
 * Renames the current saved filter to the trimmed text from the input field, whichever button was
 * pressed. Only when storage accepts the rename does the screen adopt the new name, refresh its
 * title and clear the changed flag. Errors are swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

class FilterRenameListener implements DialogInterface.OnClickListener {
    final FilterAction filter;
    final EditText input;

    FilterRenameListener(FilterAction f, EditText i) {
        filter = f;
        input = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String new_filter_name = this.input.getText().toString().trim();
            if (FilterStorage.renameFilter(filter, filter.filterName, new_filter_name)) {
                filter.filterName = new_filter_name;
                filter.updateTitle();
                filter.changed = false;
            }
        } catch (Exception ex) {
        }
    }
}
