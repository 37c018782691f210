/*
 * Does nothing on click; the stored filter reference is never used here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final FilterAction filter;

    EmptyClickListener(FilterAction f ) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
    }
}
