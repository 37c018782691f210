/*
 * Handles taps on category rows for one of two hosts, and each constructor sets exactly one of
 * them. With a VCCategorize it toggles that row's tick; with a SettingsCategory it opens the
 * colour picker for the row.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class CategoryRowClickListener implements View.OnClickListener {
    final SettingsCategory category;
    final VCCategorize categorize;

    CategoryRowClickListener(SettingsCategory category) {
        this.category = category;
        this.categorize = null;
    }

    CategoryRowClickListener(VCCategorize categorize) {
        this.category = null;
        this.categorize = categorize;
    }

    @Override
    public void onClick(View row) {
        if (categorize != null) {
            // A category row carries its index as tag: the tap ticks or unticks it.
            int i = (Integer) row.getTag();
            // Any positive count counts as ticked, so a count of 3 is reset to 0 and shows the
            // not-started image, while 0 becomes 1 with the completed image.
            boolean ticked = categorize.categoryCounts[i] > 0;
            categorize.categoryCounts[i] = ticked ? 0 : 1;
            categorize.tickImages[i].setBackgroundResource(ticked ? R.drawable.ticknotstarted32 : R.drawable.tickcompleted132);
            return;
        }
        category.showColorPicker((LinearLayout) row);
    }
}
