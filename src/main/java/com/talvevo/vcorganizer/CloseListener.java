/*
 * Closes the filter screen without setting a result or saving anything.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final FilterAction filter;

    CloseListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.finish();
    }
}
