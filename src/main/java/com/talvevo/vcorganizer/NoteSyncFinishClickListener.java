package com.talvevo.vcorganizer;

import android.view.View;

class NoteSyncFinishClickListener implements View.OnClickListener {

    final NoteSync owner;

    NoteSyncFinishClickListener(NoteSync owner) {
        this.owner = owner;
    }

    /**
     * applySlideTransition still runs after finish, because finish does not end this method.
     */
    public void onClick(View view) {
        owner.finish();
        owner.applySlideTransition();
    }
}
