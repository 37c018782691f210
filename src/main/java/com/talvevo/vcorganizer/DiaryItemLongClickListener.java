/*
 * Handles a long press on a diary list row. It sets the current date to the row's date and selects
 * the row. If the row shows detail and multi-select mode is off, it opens the copy/cut menu for
 * the row's event with the true flag.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class DiaryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VCCalendar calendar;

    DiaryItemLongClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        try{
            Logger.log("lv_diary onItemLongClick position:" + position);

            // Unlike the tap handler, this sets the date before selecting the row.
            calendar.currentDate = AppUtils.parseDate2(calendar.diaryAdapter.getRowDate(v));

            calendar.diaryAdapter.selectItem(calendar.diaryListView, v);

            // Every path returns true, including an empty row and the path after a caught
            // exception. The press is therefore always consumed and no ordinary item click follows
            // it.
            if(!calendar.diaryAdapter.isDetailVisible(v)){
                return true;
            }

            // In multi-select mode a long press only selects and dates the row.
            if(calendar.multiSelect.first){

            }else {
                EventWrapper wrapper = (EventWrapper) calendar.diaryAdapter.getEventLayout(v).getTag();

                EventItem zItem = wrapper.getItem();

                calendar.eventCopyCutMenu(zItem, true);
            }

            return true;


        }catch(Exception e){
            Logger.log("setOnItemLongClickListener Error:" + e.getMessage());
        }
        return true;
    }
}
