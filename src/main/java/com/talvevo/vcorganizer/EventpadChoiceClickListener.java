/*
 * Applies a pick from the pad's show-as choice dialog. The label at the clicked index goes on
 * showAsView. The value at the same index becomes the view's tag and eventData2.showAs before
 * updateShowAs runs, so items and values must line up.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventpadChoiceClickListener implements DialogInterface.OnClickListener {

    final VCEventpad eventpad;

    final CharSequence[] items;
    final String[] values;


    EventpadChoiceClickListener(VCEventpad eventpad, CharSequence[] items, String[] values)
    {
        this.eventpad = eventpad;
        this.items = items;
        this.values = values;

    }

    public void onClick(DialogInterface dialog, int item) {

        try {

            // The flags are set before the arrays are indexed, so an out-of-range item still marks
            // the pad modified, even though the exception is swallowed and the dialog stays open.
            eventpad.isModified = true;
            eventpad.isEventModified = true;


            eventpad.showAsView.setText(items[item]);
            eventpad.showAsView.setTag(values[item]);

            eventpad.eventData2.showAs = values[item];
            eventpad.updateShowAs();

            dialog.dismiss();

        }catch(Exception ex)
        {
        }


    }


}
