/*
 * Shows a floating label over the task list that names the category of the topmost visible row
 * while the user scrolls. The label view, its visibility flag, the pending text, the handler and
 * the hide runnable all live on the shared fragment object. Each scroll event updates the label
 * and re-posts tasks.hideStatusRunnable two seconds later, so whatever that runnable does works on
 * the same state this listener sets.
 */
package com.talvevo.vcorganizer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CategoryHeaderScrollListener implements android.widget.AbsListView.OnScrollListener {
    final TitlesFragmentTasks tasks;
    
    CategoryHeaderScrollListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
        // Nothing happens until the fragment is resumed, and only when the first visible item
        // index is above 0, so no label appears while the list sits at its top.
        if (tasks.resumed) {
            if (i > 0) {
                String s = null;
                try {
                    // Reads the category text from the tagged title inside the first child view.
                    // Any failure, such as no child or a child that is not a LinearLayout, is
                    // swallowed and leaves s null.
                    LinearLayout linearlayout = (LinearLayout)tasks.treeListView.getChildAt(0);
                    TextView categorytitleview = (TextView)linearlayout.findViewWithTag("CATEGORY");
                    if (categorytitleview != null)
                        s = categorytitleview.getText().toString();
                } catch (Exception exception) { }
                try {
                    // The overlay is created once, on first use, and then reused: full width,
                    // wrapped height, centred text.
                    if (tasks.statusView == null) {
                        tasks.statusView = new TextView(tasks.getActivity());
                        tasks.statusView.setTextColor(Color.WHITE);
                        tasks.statusView.setTextSize(18);
                        tasks.statusView.setGravity(Gravity.CENTER);
                        tasks.statusView.setPadding(3, 3, 3, 3);
                        tasks.statusView.setBackgroundColor(0xaa444444);
                        tasks.listContainer.addView(tasks.statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    if (!tasks.hintVisible) {
                        tasks.hintVisible = true;
                        tasks.statusView.setVisibility(View.VISIBLE);
                    }
                    // A null s keeps the label's previous text, and an empty one shows the
                    // not-categorized string instead.
                    if (s != null)
                        if (s.length() == 0)
                            tasks.statusView.setText(tasks.getString(R.string.not_categorized));
                        else
                            tasks.statusView.setText(s);
                    // Removing before posting keeps only one pending run, so the 2000 ms delay
                    // restarts from the latest scroll event and steady scrolling keeps the label
                    // up.
                    tasks.postHandler.removeCallbacks(tasks.hideStatusRunnable);
                    tasks.postHandler.postDelayed(tasks.hideStatusRunnable, 2000L);
                    tasks.pendingText = s;
                } catch (Exception exception1) { }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
    }
}
