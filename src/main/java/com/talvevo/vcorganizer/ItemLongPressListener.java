package com.talvevo.vcorganizer;

import android.view.View;

class ItemLongPressListener implements View.OnLongClickListener {

    final NoteListAdapter3 owner;

    ItemLongPressListener(NoteListAdapter3 owner) {
        this.owner = owner;
    }

    /**
     * Always reports the long press as not consumed, whatever the owner does with it.
     */
    public boolean onLongClick(final View destView) {
        owner.onRowLongClick(destView);
        return false;
    }

}
