/*
 * Forwards a long-pressed row to the adapter's onRowLongClick, then returns false so the press is
 * not reported as consumed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ItemLongPressListener implements View.OnLongClickListener {

    final NotepadListAdapter owner;

    ItemLongPressListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public boolean onLongClick(final View destView) {
        owner.onRowLongClick(destView);
        return false;
    }

}
