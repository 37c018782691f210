/*
 * Handles a tap on a diary list row. It selects the row and moves the calendar's current date to
 * the row's date. Then it calls eventCreatePasteMenu for a row with no visible detail, adjusts the
 * more and category buttons in multi-select mode, or opens the tapped item. It reads and writes
 * shared VCCalendar state: currentDate, diaryAdapter, multiSelect, selectLinkMode and the two
 * buttons. Any exception is logged and the tap is dropped.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class DiaryItemClickListener implements AdapterView.OnItemClickListener {
    final VCCalendar calendar;

    DiaryItemClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        try {
            Logger.log("init_diaryview setOnItemClickListener position:" + position);
            // Selection comes first, so the row is marked even when a later step returns early or
            // throws.
            calendar.diaryAdapter.selectItem(calendar.diaryListView, v);

            // The date is set before the empty-row check, so a tap on an empty row still moves
            // currentDate to that row's day.
            calendar.currentDate = AppUtils.parseDate2(calendar.diaryAdapter.getRowDate(v));
            if(!calendar.diaryAdapter.isDetailVisible(v)){
                //clicked empty row in diary view

                calendar.eventCreatePasteMenu(calendar.diaryAdapter.getRowDate(v),v);
                return;
            }

            // In multi-select mode the buttons are reconsidered after each tap, because the tap
            // has just changed the selection.
            if(calendar.multiSelect.first){

                // get selected rows
                try {
                    // The button visibility is changed only when the Android calendar is enabled.
                    // Otherwise the buttons keep their current state.
                    if(NetworkUtils.isAndroidCalendarEnabled(calendar)) {
                        ArrayList<SyncRecord> selected = calendar.diaryAdapter.getSelectedItems();
                        boolean showMore = false;
                        for (int i = 0; i < selected.size(); i++) {
                            SyncRecord r = selected.get(i);
                            // Example: for selected records with endTime -1 and 0, the second
                            // record sets the flag and the loop stops. Only when every endTime is
                            // negative does the flag stay false.
                            if (r.endTime >= 0) {
                                showMore = true;
                                break;
                            }
                        }
                        // A set flag hides both buttons. When every selected record has a negative
                        // endTime, both buttons are shown.
                        if (showMore) {
                            calendar.moreButton.setVisibility(View.GONE);
                            calendar.categoryButton.setVisibility(View.GONE);
                        } else {
                            calendar.moreButton.setVisibility(View.VISIBLE);
                            calendar.categoryButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }



            // In select-link mode and in multi-select mode, the selection above is the whole
            // effect of the tap.
            if(calendar.selectLinkMode){
                //select link mode

            }else if(calendar.multiSelect.first){

            }else{
                // Otherwise the row opens by item type: 1 a task, 2 a contact, else the event.
                EventWrapper wrapper = (EventWrapper) calendar.diaryAdapter.getEventLayout(v).getTag();

                // The EventWrapper is read from the tag of the row's event layout. It supplies the
                // Android id, title and body, while the item supplies row id, dates and times.
                EventItem zItem = wrapper.getItem();
                if(zItem.getItemType()==1){
                    calendar.openTask(zItem.rowId);
                }else if(zItem.getItemType()==2){
                    calendar.openContact(zItem.rowId);
                }else {
                    calendar.openEditEventPage(wrapper.getAndroidId(), zItem.rowId, zItem.getOriginalDate(), wrapper.getTitle(), wrapper.getBody(), zItem.startTime, zItem.endTime);
                }
            }

        }catch(Exception e){
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
