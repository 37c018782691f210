/*
 * Long-press handler for event rows. It reads the item through the row's EventWrapper tag and, for
 * type 0 or 1, opens the copy/cut menu with the false flag.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class EventLongClickListener implements AdapterView.OnItemLongClickListener {

    final VCCalendar calendar;

    EventLongClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        try {
            EventItem item = ((EventWrapper) v.getTag()).getItem();
            // Type 2 and any other type get no menu but still return true.
            if(item.getItemType()==0 || item.getItemType()==1){
                calendar.eventCopyCutMenu(item, false);
                return true;
            }

        }catch(Exception e){
            Logger.log("setOnItemLongClickListener Error:" + e.getMessage());
        }
        // Returns true in every case, so the press is consumed even for other types or after an
        // error.
        return true;
    }
}
