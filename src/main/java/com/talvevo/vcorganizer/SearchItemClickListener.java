/*
 * Handles a tap on the text part of a search-history row. It reads the row's hidden position,
 * fetches that history string, and passes it to the search pad's onHistoryClick.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class SearchItemClickListener implements View.OnClickListener {

    final SearchListAdapter adapter;

    SearchItemClickListener(SearchListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            
            LinearLayout ll = (LinearLayout)v;
            // The row's direct hidden child is added before the pen layout, so this depth-first
            // search finds it and not the pen's own copy.
            TextView txt = (TextView)ll.findViewWithTag("position");
            int position = Integer.parseInt(txt.getText().toString());
            String selectedText = SearchHistory.getItem(position);
            adapter.searchPad.onHistoryClick(selectedText);

        } catch (Exception ex) {
            Logger.log(" setOnClickListener Error:" + ex.getMessage());
        }
    }
}
