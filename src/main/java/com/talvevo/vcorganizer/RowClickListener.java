/*
 * Opens the database entry behind a tapped search-result row. It reads the hidden position, moves
 * the adapter's cursor there, and records the entry's id and type as the adapter's selection. It
 * then dispatches on type: 0 event, 1 task, 2 contact, 3 note.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class RowClickListener implements View.OnClickListener {

    final SearchListAdapter adapter;

    RowClickListener(SearchListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            
            LinearLayout ll = (LinearLayout)v;
            TextView txt = (TextView)ll.findViewWithTag("position");
            // The position is read from the row and not captured at creation, because
            // rebindDataRow rewrites it when the view is recycled.
            int position = Integer.parseInt(txt.getText().toString());
            // getCurrentEntry reads wherever the cursor points, so this move must come first.
            adapter.dataSource.moveToPosition(position);
            NotificationEntry entry = adapter.dataSource.getCurrentEntry();
            // Both values are stored because createDataRow and rebindDataRow highlight a row only
            // when id and type both match.
            adapter.selectedRowId = entry.getId();
            adapter.selectedType = entry.getType();
            switch (entry.getType()) {
            case 0:
                adapter.editEvent(adapter.selectedRowId);
                break;
            case 1:
                adapter.editTask(adapter.selectedRowId);
                return;
            case 2:
                adapter.editContact(adapter.selectedRowId);
                return;
            case 3:
                adapter.editNote(adapter.selectedRowId);
                return;
            }

        } catch (Exception ex) {
            Logger.log(" setOnClickListener Error:" + ex.getMessage());
        }
    }
}
