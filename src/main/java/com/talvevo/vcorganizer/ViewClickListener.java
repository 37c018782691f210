/*
 * Click handler that forwards the clicked row view to the adapter's onRowClick.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final NotepadListAdapter owner;

    ViewClickListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void onClick(final View destView) {
        owner.onRowClick(destView);
    }

}
