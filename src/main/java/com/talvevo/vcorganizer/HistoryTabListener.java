/*
 * Click handler for the centre tab of the icon picker. It paints the centre tab white and the
 * other two grey, reloads itemList with the history icons and notifies the adapter.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class HistoryTabListener implements View.OnClickListener {

    final VCCalendar calendar;
    final LinearLayout leftTab;
    final LinearLayout centerTab;
    final LinearLayout rightTab;
    final ArrayList itemList;
    final IconAdapter adapter;

    HistoryTabListener(VCCalendar calendar, LinearLayout leftTab, LinearLayout centerTab, LinearLayout rightTab, ArrayList itemList, IconAdapter adapter){
        this.calendar = calendar;
        this.leftTab = leftTab;
        this.centerTab = centerTab;
        this.rightTab = rightTab;
        this.itemList = itemList;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try{

            // The chosen tab is white and the other two use the grey 0xff999999, matching the
            // colouring of the left tab's handler.
            leftTab.setBackgroundColor(0xff999999);
            centerTab.setBackgroundColor(Color.WHITE);
            rightTab.setBackgroundColor(0xff999999);


            // The adapter is notified only after the list is reloaded, so redrawn views show the
            // history icons. An exception is swallowed and leaves the old list on screen.
            IconManager.loadIconList(calendar, itemList, IconManager.typeHistory);
            adapter.notifyDataSetChanged();

        }catch(Exception e){

        }
    }
}
