/*
 * Copies a checkbox's checked state into SortAction.hideEmptyCategory on each click; the clicked
 * view must be a CheckBox, and returnResult is not called.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SortCheckBoxListener implements View.OnClickListener {
    final SortAction sortAction;

    SortCheckBoxListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        sortAction.hideEmptyCategory = checkBox.isChecked();
    }
}
