/*
 * Click handler that stores sort code 12 in SortAction.sortBy, logs the click, then calls
 * returnResult once the code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortByLmtListener implements View.OnClickListener {
    final SortAction sortAction;

    SortByLmtListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        Logger.log("setupNoteMenu onClick LMT");
        sortAction.sortBy = 12;

        sortAction.returnResult();
    }
}
