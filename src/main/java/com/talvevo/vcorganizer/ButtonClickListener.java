/*
 * Forwards a clicked row view to the adapter's onRowClick and does nothing else.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final NotepadListAdapter owner;

    ButtonClickListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void onClick(final View destView) {
        owner.onRowClick(destView);
    }

}
