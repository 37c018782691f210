/*
 * Long-press handler that passes the row to the adapter's onRowLongClick and returns that result
 * as the consumed flag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadListRowLongClickListener implements View.OnLongClickListener {

    final NotepadListAdapter owner;

    NotepadListRowLongClickListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public boolean onLongClick(final View destView) {
        return owner.onRowLongClick(destView);
    }

}
