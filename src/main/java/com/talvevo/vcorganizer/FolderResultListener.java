/*
 * Ends the folder picker with RESULT_OK and returns the selected path as the "PATH" extra.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class FolderResultListener implements View.OnClickListener {
    final SelectMobileFolder folder;

    FolderResultListener(SelectMobileFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        Bundle mBundle = new Bundle();
        Intent mIntent = new Intent();
        try {
            // With nothing selected the path is ""; if the lookup throws, the result carries no
            // "PATH" extra.
            mIntent.putExtra("PATH", folder.adapter.getCurrentPath());
        } catch (Exception e) {
        }
        mIntent.putExtras(mBundle);
        // The result must be set before finish so the calling activity receives it.
        folder.setResult(android.app.Activity.RESULT_OK, mIntent);
        folder.finish();
    }
}
