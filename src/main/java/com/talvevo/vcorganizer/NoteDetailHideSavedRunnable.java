/*
 * Hides the draft-saved banner: it first makes the banner's saved text invisible, then removes the
 * whole banner from the layout.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.TextView;

class NoteDetailHideSavedRunnable implements Runnable {
    final VCNotedetail notedetail;

    NoteDetailHideSavedRunnable(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void run() {
        try {
            TextView text = notedetail.draftSavedView.findViewById(R.id.txt_saved);
            text.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }

        // Runs even when the text view lookup failed, so the banner is always gone afterwards.
        notedetail.draftSavedView.setVisibility(View.GONE);
    }
}
