package com.talvevo.vcorganizer;

import android.widget.ImageView;

/**
 * Told by the diary list when its selection changes: the context bar shows while something is
 * selected and hides when the selection is empty.
 */
class DiarySelectionListener implements OnImageBindListener {
    final VCCalendar calendar;

    DiarySelectionListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public boolean onBindImage(EventItem taskItem, ImageView imageView) {
        try {
            if (calendar.diaryAdapter.getSelectedItems().size() > 0) {
                calendar.showContextMenu();
            } else {
                calendar.hideContextMenu();
            }
        } catch (Exception e) {
            Logger.log("DiarySelection Error:" + e.getMessage());
        }
        return true;
    }
}
