/*
 * Shows the filter screen's more menu on click.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MoreMenuClickListener implements View.OnClickListener {
    final FilterAction filter;

    MoreMenuClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showMoreMenu();
    }
}
