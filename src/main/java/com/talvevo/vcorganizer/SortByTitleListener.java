/*
 * Stores sort code 3 in SortAction.sortBy, logs the click, then calls returnResult, so
 * returnResult runs after the code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortByTitleListener implements View.OnClickListener {
    final SortAction sortAction;

    SortByTitleListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 3;
        Logger.log("setupNoteMenu onClick TITLE");

        sortAction.returnResult();
    }
}
