/*
 * Shows a floating label over the contacts list while it scrolls, naming the category of the top
 * visible row. On each scroll away from the first item, it reads the text tagged "CATEGORY" from
 * the tree list's first child. The overlay is created once inside the list container and made
 * visible. The fragment's searchWatcher is then re-armed on the UI handler, so it runs only after
 * scrolling has been idle for two seconds.
 */
package com.talvevo.vcorganizer;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactsCategoryScrollListener implements
		android.widget.AbsListView.OnScrollListener {

	final TitlesFragmentContacts contacts;

	ContactsCategoryScrollListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll callbacks are ignored until the fragment marks itself resumed.
		if (!contacts.resumed)
			return;

		// At position 0 nothing is shown or rescheduled, so an overlay that is already showing
		// stays until searchWatcher runs.
		if (firstVisibleItem > 0) {
			String categoryText = null;

			try {
				LinearLayout layout = (LinearLayout) contacts.treeList.getChildAt(0);
				TextView categoryTextView = (TextView) layout.findViewWithTag("CATEGORY");
				if (categoryTextView != null)
					categoryText = categoryTextView.getText().toString();
			} catch (Exception e) {

			}

			try {
				if (contacts.overlayText == null) {
					contacts.overlayText = new TextView(contacts.getActivity());
					contacts.overlayText.setTextColor(0xFFFFFFFF);
					contacts.overlayText.setTextSize(18.0f);
					contacts.overlayText.setGravity(Gravity.CENTER);
					contacts.overlayText.setPadding(3, 3, 3, 3);
					contacts.overlayText.setBackgroundColor(0xAA444444);
					contacts.listContainer.addView(contacts.overlayText,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				if (!contacts.overlayShowing) {
					contacts.overlayShowing = true;
					contacts.overlayText.setVisibility(View.VISIBLE);
				}

				// A null text, for example when the lookup threw, keeps the previous label. An
				// empty category shows the not_categorized string.
				if (categoryText != null) {
					if (categoryText.length() == 0)
						contacts.overlayText.setText(contacts
								.getString(R.string.not_categorized));
					else
						contacts.overlayText.setText(categoryText);
				}

				// Removing before posting leaves a single pending run, so every scroll event
				// pushes it 2000 ms further out.
				contacts.uiHandler.removeCallbacks(contacts.searchWatcher);
				contacts.uiHandler.postDelayed(contacts.searchWatcher, 2000);
				contacts.unusedText = categoryText;
			} catch (Exception e2) {
			}
		}
	}
}
