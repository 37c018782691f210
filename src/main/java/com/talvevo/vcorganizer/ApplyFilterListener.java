/*
 * Applies the filter: a named filter with unsaved changes first asks to save through confirmSave,
 * and anything else returns at once through returnOk.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ApplyFilterListener implements View.OnClickListener {
    final FilterAction filter;

    ApplyFilterListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {

        if (!AppUtils.isNullOrEmpty(filter.filterName) && filter.changed) {
            filter.confirmSave();
        } else {
            filter.returnOk();
        }
    }
}
