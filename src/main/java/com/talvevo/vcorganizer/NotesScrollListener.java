/*
 * Shows a floating tip naming the category of the top visible row, once the fragment has resumed
 * and the list has scrolled past its first row. The tip view is created once, added to the list
 * container and made visible. Each scroll event re-arms sortListener on uiHandler for 2000 ms and
 * stores the current group in pendingSearch.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Anonymous listener for list scroll events; shows the category of the top row. */
class NotesScrollListener implements AbsListView.OnScrollListener {

	final TitlesFragmentNotes fragment;

	NotesScrollListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((fragment.resumed) && (firstVisibleItem > 0)) {

			String currentGroup = null;
			try {
				// The category comes from the first visible child's view tagged CATEGORY. If that
				// view is missing or the child isn't a LinearLayout, currentGroup stays null and
				// the tip text is left unchanged.
				LinearLayout topView = (LinearLayout) fragment.expandableList.getChildAt(0);
				TextView headerNameTv = (TextView) topView.findViewWithTag("CATEGORY");
				if (headerNameTv != null) {
					currentGroup = headerNameTv.getText().toString();
				}
			} catch (Exception e) {
			}

			try {
				if (fragment.tipView == null) {
					fragment.tipView = new TextView(fragment.getActivity());
					fragment.tipView.setTextColor(Color.WHITE);
					fragment.tipView.setTextSize(18);
					fragment.tipView.setGravity(Gravity.CENTER);
					fragment.tipView.setPadding(3, 3, 3, 3);
					fragment.tipView.setBackgroundColor(0xaa444444);
					fragment.listContainer.addView(fragment.tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				if (!fragment.tipVisible) {
					fragment.tipVisible = true;
					fragment.tipView.setVisibility(View.VISIBLE);
				}
				if (currentGroup != null) {
					// An empty category name is shown as the not-categorized string.
					if (currentGroup.length() == 0)
						fragment.tipView.setText(fragment.getString(R.string.not_categorized));
					else
						fragment.tipView.setText(currentGroup);
				}
				// Removing the callback before posting keeps only one run pending, so it fires 2 s
				// after the last scroll.
				fragment.uiHandler.removeCallbacks(fragment.sortListener);
				fragment.uiHandler.postDelayed(fragment.sortListener, 2000);
				fragment.pendingSearch = currentGroup;
			} catch (Exception e) {
			}
		}
	}
}
