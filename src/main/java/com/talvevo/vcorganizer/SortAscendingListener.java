package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Passes sort mode 0, the value this listener uses for ascending order.
 */
class SortAscendingListener implements View.OnClickListener {
    final FilterAction filter;

    SortAscendingListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.setSortMode(0);
    }
}
