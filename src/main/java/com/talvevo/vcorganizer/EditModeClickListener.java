/*
 * Click handler for the edit-mode button. In select-link mode it clears the diary selection and
 * redraws the list. Otherwise it asks the calendar to confirm deleting the selected items.
 * Failures are logged with their stack trace.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

class EditModeClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    EditModeClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        try{
            if(calendar.selectLinkMode){
                //select link mode
                calendar.diaryAdapter.clearSelection();
                calendar.diaryAdapter.notifyDataSetChanged();
            }else{
                calendar.askDeleteSelected();
            }

        }catch(Exception e){
            Log.e("EditModeClickListener", "Edit mode action failed", e);
        }
    }
}
