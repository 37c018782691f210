package com.talvevo.vcorganizer;

import android.view.View;

class SyncClickListener2 implements View.OnClickListener {

    final NoteSync owner;

    SyncClickListener2(NoteSync owner) {
        this.owner = owner;
    }

    /**
     * Opens the date picker on the sync screen.
     */
    public void onClick(View view) {
        owner.showDatePicker();
    }

}
