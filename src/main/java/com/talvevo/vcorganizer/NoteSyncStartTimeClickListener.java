/*
 * Click handler that opens the sync screen's time picker when its view is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteSyncStartTimeClickListener implements View.OnClickListener {

    final NoteSync owner;

    NoteSyncStartTimeClickListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.showTimePicker();
    }

}
