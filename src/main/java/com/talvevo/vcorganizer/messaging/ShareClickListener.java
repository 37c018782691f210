/*
 * Click handler that shares the file at the picture screen's picturePath, using that screen as the
 * context.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.AppUtils;

class ShareClickListener implements View.OnClickListener {
    final ShowPicture picture;

    ShareClickListener(ShowPicture showpicture) {
        this.picture = showpicture;
    }

    @Override
    public void onClick(View v) {
        AppUtils.shareFile(this.picture, this.picture.picturePath);
    }
}
