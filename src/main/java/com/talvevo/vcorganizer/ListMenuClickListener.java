/*
 * Opens the list selection menu of the filter screen on click.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ListMenuClickListener implements View.OnClickListener {
    final FilterAction filter;

    ListMenuClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showListMenu();
    }
}
