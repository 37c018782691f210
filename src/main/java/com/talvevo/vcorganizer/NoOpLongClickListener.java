/*
 * Consumes every long press by returning true without acting, so no click fires after the press.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener {

    final VCCalendar calendar;
    NoOpLongClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
