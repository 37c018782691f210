/*
 * Click handler that opens the sync screen's date picker when its view is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncStartDateClickListener implements View.OnClickListener {

    final NoteSync owner;

    SyncStartDateClickListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.showDatePicker();
    }

}
