/*
 * Opens the group picker of the filter screen when the view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class GroupPickerClickListener implements View.OnClickListener {
    final FilterAction filter;

    GroupPickerClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showGroupPicker();
    }
}
