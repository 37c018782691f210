/*
 * Forwards a view click to SortAction.returnResult without changing any sort field first.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ApplySortListener implements View.OnClickListener {
    final SortAction sortAction;

    ApplySortListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.returnResult();
    }
}
