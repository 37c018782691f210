/*
 * Stores the group picked from filter.groupList by its index and shows its display name; a failing
 * lookup is silently ignored and the filter is not marked changed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ChoiceListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    ChoiceListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            filter.selectedGroupId = filter.groupList.get(id).id;
            filter.groupNameView.setText(filter.groupList.get(id).getDisplayName(filter.taskDatabase, true));
            filter.changed = true;
        } catch (Exception ex) {
        }
    }
}
