/*
 * Focus change listener whose callback does nothing. It keeps the task detail reference but never
 * reads it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoOpFocusChangeListener implements View.OnFocusChangeListener {
    final VCTaskdetail taskdetail;

    NoOpFocusChangeListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
