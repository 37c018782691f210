/*
 * Click listener with an empty onClick, so clicks on a view that uses it have no effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentNoteNoOpClickListener implements View.OnClickListener {
    final ContentNote note;

    ContentNoteNoOpClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
    }
}
