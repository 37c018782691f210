package com.talvevo.ui;

/**
 * Told by an ObservableScrollView when it scrolls and when it reaches its bottom.
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
	void onScrollToBottom(ObservableScrollView view);
}
