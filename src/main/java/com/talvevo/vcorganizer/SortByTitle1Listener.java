/*
 * Stores sort code 1 in SortAction.sortBy before calling returnResult, so that call runs with the
 * new code; the click is also logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortByTitle1Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortByTitle1Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 1;
        Logger.log("setupNoteMenu onClick TITLE");

        sortAction.returnResult();
    }
}
