/*
 * Click listener for a VCCategorize screen: for each of the first rowCount rows it sets the
 * category count to 0 and shows the not-started tick image.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Unticks every category.
 */
class ResetClickListener implements View.OnClickListener {
    final VCCategorize categorize;

    ResetClickListener(VCCategorize categorize) {
        this.categorize = categorize;
    }

    public void onClick(View v) {
        for (int i = 0; i < categorize.rowCount; i++) {
            categorize.categoryCounts[i] = 0;
            categorize.tickImages[i].setBackgroundResource(R.drawable.ticknotstarted32);
        }
    }
}
