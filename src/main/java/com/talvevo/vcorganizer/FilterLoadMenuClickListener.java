/*
 * Binds a view's click to the FilterAction given at construction; each click calls showLoadMenu on
 * that same instance.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the saved-filter load menu.
 */
class FilterLoadMenuClickListener implements View.OnClickListener {
    final FilterAction filter;

    FilterLoadMenuClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showLoadMenu();
    }
}
