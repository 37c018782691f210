/*
 * Handles a tap on the pen button of a search-history row. It reads the row position stored in the
 * button's hidden tagged TextView, looks that history entry up, and puts its text into the search
 * pad's search box.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class PenClickListener implements View.OnClickListener {

    final SearchListAdapter adapter;

    PenClickListener(SearchListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            
            LinearLayout ll = (LinearLayout)v;
            // The clicked view is the pen's LinearLayout, so this finds the hidden "position"
            // TextView that createTextRow added inside it.
            TextView txt = (TextView)ll.findViewWithTag("position");
            int position = Integer.parseInt(txt.getText().toString());
            String selectedText = SearchHistory.getItem(position);
            adapter.searchPad.fillSearchBox(selectedText);

        } catch (Exception ex) {
            // A missing tag, a non-numeric position or a failed lookup is only logged, and the tap
            // does nothing.
            Logger.log(" setOnClickListener Error:" + ex.getMessage());
        }
    }
}
