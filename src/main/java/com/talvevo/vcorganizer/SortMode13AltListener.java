/*
 * Click handler that stores sort code 13 in SortAction.sortBy and calls returnResult; same body as
 * SortMode13Listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode13AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode13AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 13;

        sortAction.returnResult();
    }
}
