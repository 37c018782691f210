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
            calendar.diaryAdapter.setSelectedRow(calendar.diaryListView, v);

            calendar.currentDate = AppUtils.parseDate2(calendar.diaryAdapter.getDateKey(v));
            // An empty row offers the create and paste menu for its date and ends the click there.
            if(!calendar.diaryAdapter.hasEvent(v)){
                //clicked empty row in diary view

                calendar.showCreatePasteMenu(calendar.diaryAdapter.getDateKey(v),v);
                return;
            }

            // In selection mode with the Android calendar enabled, any selected record with
            // endTime >= 0 hides the more and category buttons. Otherwise both are shown. Errors
            // here are ignored.
            if(calendar.multiSelect.active){

                // get selected rows
                try {
                    if(NetworkUtils.isAndroidCalendarEnabled(calendar)) {
                        ArrayList<SyncRecord> selected = calendar.diaryAdapter.getSelectedRecords();
                        boolean showMore = false;
                        for (int i = 0; i < selected.size(); i++) {
                            SyncRecord r = selected.get(i);
                            if (r.endTime >= 0) {
                                showMore = true;
                                break;
                            }
                        }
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



            // In link-select or selection mode a tap only selects the row.
            if(calendar.selectLinkMode){
                //select link mode

            }else if(calendar.multiSelect.active){

            }else{
                // Otherwise the row opens by item type, using the wrapper's description and date
                // keys rather than the item's own.
                EventWrapper wrapper = (EventWrapper) calendar.diaryAdapter.getEventView(v).getTag();

                EventItem zItem = wrapper.getItem();
                if(zItem.getItemType()==1){
                    calendar.openContactDetail(zItem.getEntryId());
                }else if(zItem.getItemType()==2){
                    calendar.openTaskEdit(zItem.getEntryId());
                }else {
                    calendar.openEditEventPage(zItem.cachedTime, zItem.getEntryId(), wrapper.getBody(), wrapper.getItem().getStartDateTime(),wrapper.getItem().getEndDateTime(), zItem.startTime, zItem.endTime);
                }
            }

        }catch(Exception e){
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
