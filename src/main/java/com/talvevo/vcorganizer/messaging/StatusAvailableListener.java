package com.talvevo.vcorganizer.messaging;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * The "available" choice of the status dialog: the four choices share no RadioGroup, so ticking this one
 * clears the other three.
 */
class StatusAvailableListener implements CompoundButton.OnCheckedChangeListener {
    final ConnectionTabFragment fragment;
    final RadioButton self;
    final RadioButton[] others;
    final EditText statusMessage;

    StatusAvailableListener(ConnectionTabFragment fragment, RadioButton self, RadioButton other1, RadioButton other2,
            RadioButton other3, EditText statusMessage) {
        this.fragment = fragment;
        this.self = self;
        this.others = new RadioButton[] {other1, other2, other3};
        this.statusMessage = statusMessage;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked)
            return;
        for (RadioButton other : others)
            other.setChecked(false);
    }
}
