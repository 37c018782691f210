/*
 * Dialog choice handler that stores the search event sort order. Item 0 saves descending (false)
 * and any other item saves ascending (true).
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DualChoiceListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    DualChoiceListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            boolean isAsc = true;

            switch (which) {
                // No break is needed, because nothing follows the only case.
                case 0:
                    isAsc = false;
            }

            AppSettings.setSearchEventSortAcc(calendar.db, isAsc);
        }catch(Exception e){
        }
    }
}
