/*
 * Shows a floating category header while the task group list scrolls. On each scroll it reads the
 * category label from the first visible row and puts it in the hint view. It then pushes the
 * taskpad's hide callback two seconds out, so the header stays up while scrolling goes on and is
 * hidden about two seconds after the last scroll event.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CategoryScrollListener implements AbsListView.OnScrollListener {

	final VCTaskpad taskpad;

	CategoryScrollListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		// Does nothing while the activity is not resumed or when the first visible position is 0,
		// so the header never appears at the very top of the list.
		if (!taskpad.isResumed || i <= 0) {
			return;
		}
		String text = null;

		try {
			// Child 0 is the first row on screen; a row that is not a LinearLayout throws here and
			// leaves text null, so the label is left as it was.
			LinearLayout llTmp = (LinearLayout) taskpad.groupListView.getChildAt(0);
			TextView tvGroup = (TextView) llTmp.findViewWithTag("CATEGORY");
			if (tvGroup != null) {
				text = tvGroup.getText().toString();
			}
		} catch (Exception err) {
		}

		try {
			if (taskpad.progressView == null) {
				taskpad.progressView = (TextView) taskpad.findViewById(R.id.task_group_hint);
			}

			if (!taskpad.headerVisible) {
				Logger.log("showing");
				taskpad.headerVisible = true;
				taskpad.progressView.setVisibility(View.VISIBLE);
			}

			if (text != null) {
				// An empty label marks uncategorized tasks and is shown as the not-categorized
				// string.
				if (text.length() == 0) {
					taskpad.progressView.setText(taskpad.getString(R.string.not_categorized));

				} else {
					taskpad.progressView.setText(text);
				}
			}

			// Removing before posting keeps a single pending hide, so the 2000 ms delay restarts
			// with every scroll event.
			taskpad.uiHandler.removeCallbacks(taskpad.taskpadListener);
			taskpad.uiHandler.postDelayed(taskpad.taskpadListener, 2000);

			taskpad.pendingTitle = text;

		} catch (Exception err) {

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

}
