package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the folder (group) picker of an editable event.
 */
class FolderClickListener implements View.OnClickListener {
    final VCEventpad eventpad;

    FolderClickListener(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }

    @Override
    public void onClick(View v) {
        if (eventpad.isEditable)
            eventpad.showFolderPicker();
    }
}
