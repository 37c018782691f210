/*
 * Shows a hint over the pad's flat list while it scrolls, naming the separator text of the topmost
 * visible row. It shares pad state (indexHint, tabVisible, sortKey, lastDelete) and keeps
 * re-posting the pad's actionHelper on the pad's handler.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SeparatorHintScrollListener implements AbsListView.OnScrollListener {
	final VCContactpad pad;

	SeparatorHintScrollListener(VCContactpad contactpad) {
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
			//try to get the category
			try {
				LinearLayout row = (LinearLayout) pad.listView.getChildAt(0);
				if (row == null) {
					Logger.log("printSeparator Cannot get the first child of the list");
				} else {
					// If the row lacks ll_sep or txtSep, the call throws and is logged, and
					// category stays null. The hint text then stays unchanged.
					LinearLayout ll_sep = (LinearLayout) row.findViewWithTag("ll_sep");
					TextView txtSep = (TextView) ll_sep.findViewWithTag("txtSep");
					category = txtSep.getText().toString();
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
