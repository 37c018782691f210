package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Clear button: closes the folder screen with result 5, which tells the caller to drop its custom
 * folder and use the default one.
 */
class FolderClearClickListener implements View.OnClickListener {
    final SelectMobileFolder folder;

    FolderClearClickListener(SelectMobileFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        folder.setResult(5);
        folder.finish();
    }
}
