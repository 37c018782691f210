/*
 * Dialog button handler that joins the categories picked in a SelectCategoriesAdapter, shows the
 * joined text in a short toast and passes it to the calendar screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class CalendarAddCategoriesListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final SelectCategoriesAdapter item;

    CalendarAddCategoriesListener(VCCalendar calendar, SelectCategoriesAdapter item){
        this.calendar = calendar;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int i){
        try{
            String selectedCategories = item.joinSelected();

            //save chosen categories
            Toast.makeText(calendar, selectedCategories, Toast.LENGTH_SHORT).show();
            // A null or empty joined string leaves the item categories untouched. Any exception is
            // logged rather than thrown out of the dialog.
            if(!AppUtils.isNullOrEmpty(selectedCategories)) {
                calendar.setItemCategories(selectedCategories, false);
            }

        }catch(Exception e){
            Logger.log("Send to Friend Error:" + e.getMessage());
        }
    }
}
