package com.talvevo.vcorganizer.messaging;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ShowPicture picture;

    BackClickListener(ShowPicture showpicture) {
        this.picture = showpicture;
    }

    /**
     * Finishes the picture screen first, then calls applySlideTransition on it.
     */
    @Override
    public void onClick(View v) {
        this.picture.finish();
        this.picture.applySlideTransition();
    }
}
