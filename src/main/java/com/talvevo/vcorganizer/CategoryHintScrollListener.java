/*
 * Shows a hint over the pad's expandable list while it scrolls, naming the category of the topmost
 * visible row. It reads and writes state owned by the pad (indexHint, tabVisible, sortKey,
 * lastDelete) and keeps re-posting the pad's actionHelper on the pad's handler.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CategoryHintScrollListener implements AbsListView.OnScrollListener {
	final VCContactpad pad;

	CategoryHintScrollListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		// Nothing happens before the pad has resumed, or while the first visible item is position
		// 0.
		if (pad.isResumed && i > 0) {
			String category = null;
			Logger.log("setOnScrollListener");
			//try to get the category
			try {
				// A missing row or CATEGORY tag leaves category null, and the hint text then stays
				// unchanged.
				LinearLayout viewRow = (LinearLayout) pad.expandableList.getChildAt(0);
				TextView tvCategory = (TextView) viewRow.findViewWithTag("CATEGORY");
				if (tvCategory != null) {
					category = tvCategory.getText().toString();
				}
			} catch (Exception xe) {
				Logger.log("setOnScrollListener getCategory Error:" + xe.getMessage());
			}

			try {
				if (pad.indexHint == null) {
					pad.indexHint = (TextView) pad.findViewById(R.id.group_hint);
				}

				pad.tabVisible = true;
				// The hint is made visible only when no sort key is set.
				if (AppUtils.isNullOrEmpty(pad.sortKey)) {
					pad.indexHint.setVisibility(View.VISIBLE);
				}
				Logger.log("setOnScrollListener group_hint: Visible");
				if (category != null) {
					if (category.length() == 0) {
						pad.indexHint.setText(pad.getString(R.string.not_categorized));
					} else {
						pad.indexHint.setText(category);
					}
				}
				// Removing before posting keeps a single pending actionHelper, so each scroll
				// event pushes it back to 2000 ms after the latest one.
				pad.handler.removeCallbacks(pad.actionHelper);
				pad.handler.postDelayed(pad.actionHelper, 2000);

				// lastDelete takes the value read here, null included.
				pad.lastDelete = category;
			} catch (Exception e) {
				Logger.log("setOnScrollListener Error:" + e.getMessage());
			}
		}
	}
}
