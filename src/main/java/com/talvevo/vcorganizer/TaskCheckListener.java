package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Relies on bindRow having tagged the check area with its EventItem and on an ImageView tagged
 * "imgChk". It does nothing when the adapter has no listener.
 */
class TaskCheckListener implements View.OnClickListener
    {
        final WrappedEventListAdapter owner;
        TaskCheckListener(WrappedEventListAdapter adapter) {
            this.owner = adapter;
        }
        @Override
        public void onClick(View view) {
            try {
                LinearLayout layout = (LinearLayout) view;
                EventItem note = (EventItem) view.getTag();
                ImageView imageView = (ImageView) layout.findViewWithTag("imgChk");
                if (owner.listener != null)
                    owner.listener.onBindImage(note, imageView);
            } catch (Exception ex) {
                Logger.log("setOnClickListener Error:" + ex.getMessage());
            }
        }
    }
