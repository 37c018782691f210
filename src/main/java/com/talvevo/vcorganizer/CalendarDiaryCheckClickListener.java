/*
 * Handles clicks on an event's check area by passing the tagged EventItem and its check ImageView
 * to the adapter's selectionListener. The listener is read on each click, so it may be set after
 * this object is built.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Expects the clicked view to be a LinearLayout tagged with its EventItem and holding an ImageView
 * tagged "imgChk".
 */
class CalendarDiaryCheckClickListener implements View.OnClickListener {
    final CalendarDiaryAdapter owner;
        CalendarDiaryCheckClickListener(CalendarDiaryAdapter adapter) {
            owner = adapter;
        }
        @Override
        public void onClick(View view) {
            try {
                LinearLayout layout = (LinearLayout) view;
                EventItem note = (EventItem) view.getTag();
                ImageView imageView = (ImageView) layout.findViewWithTag("imgChk");
                // Without a listener the click does nothing; cast failures are logged.
                if (owner.selectionListener != null)
                    owner.selectionListener.onBindImage(note, imageView);
            } catch (Exception ex) {
                Logger.log("setOnClickListener Error:" + ex.getMessage());
            }
        }
    }
