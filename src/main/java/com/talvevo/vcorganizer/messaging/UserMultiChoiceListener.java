/*
 * Writes each check or uncheck from a multi-choice dialog into the checked array at the item's
 * index, so the array holds the current ticks after any number of clicks.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class UserMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final ChatActivity activity;
    final boolean[] checked;

    UserMultiChoiceListener(ChatActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
