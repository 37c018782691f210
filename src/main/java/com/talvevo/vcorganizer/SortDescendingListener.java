package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Passes sort mode 1, the value this listener uses for descending order.
 */
class SortDescendingListener implements View.OnClickListener {
    final FilterAction filter;

    SortDescendingListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.setSortMode(1);
    }
}
