/*
 * Saves the filter under the trimmed name typed in the input field, whichever button was pressed.
 * Only on success does it adopt that name and refresh the title; errors are silently ignored.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

class NameInputListener implements DialogInterface.OnClickListener {
    final FilterAction filter;
    final EditText input;

    NameInputListener(FilterAction f, EditText i) {
        filter = f;
        input = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String filter_name = this.input.getText().toString().trim();
            if (filter.saveFilter(filter_name)) {
                filter.filterName = filter_name;
                filter.updateTitle();
            }
        } catch (Exception ex) {
        }
    }
}
