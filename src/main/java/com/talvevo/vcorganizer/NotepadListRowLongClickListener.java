package com.talvevo.vcorganizer;

import android.view.View;

class NoteListRowLongClickListener implements View.OnLongClickListener {

    final NotepadListAdapter owner;

    NoteListRowLongClickListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    /**
     * Returns the owner's result, so the owner decides whether the long press is consumed.
     */
    public boolean onLongClick(final View destView) {
        return owner.onRowLongClick(destView);
    }

}
