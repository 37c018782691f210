/*
 * Click handler for a view tagged with a RadioButton: the tagged button goes to clearRadioButtons,
 * is then checked, and the input fields are hidden.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class RadioTagSelectListener implements View.OnClickListener {

    final NoteSync owner;

    RadioTagSelectListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        RadioButton radioButton = (RadioButton)view.getTag();
        owner.clearRadioButtons(radioButton);
        radioButton.setChecked(true);
        owner.hideInputFields();
    }

}
