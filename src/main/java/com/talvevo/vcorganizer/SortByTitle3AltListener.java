/*
 * Click handler that stores sort code 3 in SortAction.sortBy, logs a title-sort message and calls
 * returnResult; same body as SortByTitleListener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortByTitle3AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortByTitle3AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 3;
        Logger.log("setupNoteMenu onClick TITLE");

        sortAction.returnResult();
    }
}
