/*
 * Click handler for the left tab of the icon picker. It paints the left tab white and the other
 * two grey, reloads itemList with all icons and notifies the adapter.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class EmoticonTabListener implements View.OnClickListener {

    final VCCalendar calendar;
    final LinearLayout leftTab;
    final LinearLayout centerTab;
    final LinearLayout rightTab;
    final ArrayList itemList;
    final IconAdapter adapter;

    EmoticonTabListener(VCCalendar calendar, LinearLayout leftTab, LinearLayout centerTab, LinearLayout rightTab, ArrayList itemList, IconAdapter adapter){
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

            // The chosen tab is white and the other two use the grey 0xff999999, so exactly one
            // tab looks active.
            leftTab.setBackgroundColor(Color.WHITE);
            centerTab.setBackgroundColor(0xff999999);
            rightTab.setBackgroundColor(0xff999999);


            // The adapter is notified only after the list is reloaded, so redrawn views show the
            // new icons. An exception in either step is swallowed and leaves the old list on
            // screen.
            IconManager.loadIconList(calendar, itemList, IconManager.typeAll);
            adapter.notifyDataSetChanged();

        }catch(Exception e){

        }


    }
}
