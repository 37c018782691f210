package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Cancel button: closes the folder screen without choosing a folder.
 */
class FolderCancelClickListener implements View.OnClickListener {
    final SelectMobileFolder folder;

    FolderCancelClickListener(SelectMobileFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        folder.setResult(android.app.Activity.RESULT_CANCELED);
        folder.finish();
    }
}
