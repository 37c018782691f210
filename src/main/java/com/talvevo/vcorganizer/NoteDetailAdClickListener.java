/*
 * On click, looks up the ad text and image views in the note detail screen and passes them to
 * AppUtils.showAd; any exception is silently swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NoteDetailAdClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailAdClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        try {
            TextView txtView = notedetail.findViewById(R.id.vco_ad_txt);
            ImageView imageView = notedetail.findViewById(R.id.vco_ad_img);
            AppUtils.showAd(notedetail, imageView, txtView);
        } catch (Exception e) {
        }
    }
}
