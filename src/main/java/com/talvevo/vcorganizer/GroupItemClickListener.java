/*
 * Opens the actions menu for the clicked group row. It reads the position stored in the row's
 * TextView tagged "groupPosition" and looks up adapter.groups at that index.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Handles a click on a group's menu button - opens that group's actions menu.
 */
class GroupItemClickListener implements View.OnClickListener {

    final FolderTreeAdapter adapter;

    GroupItemClickListener(FolderTreeAdapter adapter0) {
        adapter = adapter0;
    }

    @Override
    public void onClick(View view) {
        try {
            LinearLayout parentRow = (LinearLayout) view;
            TextView positionTextView = (TextView) parentRow.findViewWithTag("groupPosition");
            int nGroupPosition = Integer.parseInt(positionTextView.getText().toString());

            FolderEntity fi = adapter.groups[nGroupPosition].item;

            adapter.listActivity.showGroupActions(fi.rowId, fi.getDisplayName(adapter.database, true), fi.itemType);

        } catch (Exception e) {
            Logger.log(" setOnClickListener Error:" + e.getMessage());
        }
    }
}
