/*
 * Click handler for a radio button: it passes the clicked button to the sync screen's
 * clearRadioButtons and then hides its input fields.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class RadioSelectListener implements View.OnClickListener {

    final NoteSync owner;

    RadioSelectListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        RadioButton radioButton = (RadioButton)view;
        owner.clearRadioButtons(radioButton);
        owner.hideInputFields();
    }

}
