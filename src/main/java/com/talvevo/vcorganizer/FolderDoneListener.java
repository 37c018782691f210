package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Done button: closes the folder screen with the slide transition.
 */
class FolderDoneListener implements View.OnClickListener {
    final SelectMobileFolder folder;

    FolderDoneListener(SelectMobileFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        folder.finish();
        folder.applySlideTransition();
    }
}
