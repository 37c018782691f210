package com.talvevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling, and reaching the bottom, to a ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollViewListener == null) {
			return;
		}
		scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		View content = getChildAt(getChildCount() - 1);
		// The bottom is reached when the last child's bottom edge is within the visible area.
		if (content != null && y > oldY && content.getBottom() - (getHeight() + y) <= 0) {
			scrollViewListener.onScrollToBottom(this);
		}
	}
}
