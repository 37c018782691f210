package com.talvevo.vcorganizer;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener {

    final NoteSync owner;

    SearchClickListener2(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // Opens the time picker on the sync screen.
        owner.showTimePicker();
    }

}
