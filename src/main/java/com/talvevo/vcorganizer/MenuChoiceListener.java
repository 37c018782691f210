/*
 * Dialog handler for a menu whose list positions map to action codes through choices. Code 1
 * clears the diary selection, 10 asks to delete the selected items, 11 opens category selection,
 * 14 asks to clear categories and 15 calls selectIcon with null.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

class MenuChoiceListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final ArrayList choices;

    MenuChoiceListener(VCCalendar calendar, ArrayList choices){
        this.calendar = calendar;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){

        dialog.dismiss();

        try{

            // Example: with choices [10, 11], tapping position 1 gives 11 and calls
            // selectCategories. An index outside choices, or an entry that is not an Integer,
            // throws and is swallowed after the dialog has closed.
            if((Integer) choices.get(which)==1){
                calendar.diaryAdapter.clearSelection();
                calendar.diaryAdapter.notifyDataSetChanged();
            }

            if((Integer) choices.get(which)==10){
                //delete selected
                calendar.askDeleteSelected();
            }

            if((Integer) choices.get(which)==11) {
                calendar.selectCategories();
            }

            if((Integer) choices.get(which)==14) {
                calendar.askClearCategories();
            }
            if((Integer) choices.get(which)==15) {
                calendar.selectIcon(null);
            }
        }catch(Exception e){

        }
    }
}
