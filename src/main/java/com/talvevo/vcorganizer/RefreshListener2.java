package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the saved-filter load menu.
 */
class RefreshListener2 implements View.OnClickListener {
    final FilterAction filter;

    RefreshListener2(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showLoadMenu();
    }
}
