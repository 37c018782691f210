/*
 * Lays out one child view per adapter item side by side and scrolls by shifting the children's
 * positions rather than by view scrolling. Data changes, scroll gestures and scrollToEnd only set
 * fields and request a layout. onLayout then rebuilds the children if needed, measures their total
 * width to find maxScroll, and places them starting at -scrollOffset. Every adapter item becomes a
 * child in order, so a child's index is its adapter position.
 */
package com.talvevo.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that shows its adapter's views in one row and scrolls sideways. Taps and long presses on
 * a child go to the item click and item long click listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int scrollOffset = 0;
	private int maxScroll = 0;
	private boolean dataChanged = true;
	private boolean scrollToEndPending = false;
	private final GestureDetector gestureDetector;
	/**
	 * onChanged keeps the scroll position, while onInvalidated returns to the start.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			resetList();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector go on to report scrolls,
				// flings and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left; raising the offset then moves
				// the content left with the finger.
				scrollToOffset(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling jumps at once by a tenth of its velocity, with no animation; a rightward
				// fling at 2000 px/s lowers the offset by 200.
				scrollToOffset(scrollOffset - (int) (velocityX / 10));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int pos = childIndexAt(e);
				if (pos >= 0) {
					// The child index is passed as the position because children map one to one
					// onto adapter items.
					performItemClick(getChildAt(pos), pos, adapter.getItemId(pos));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int pos = childIndexAt(e);
				if (pos >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(pos), pos,
							adapter.getItemId(pos));
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			// Unregistering stops the old adapter from triggering layouts of this list.
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetList();
	}

	public void bindAdapter(ListAdapter newAdapter) {
		setAdapter(newAdapter);
	}

	public void setAttachmentAdapter(ListAdapter newAdapter) {
		setAdapter(newAdapter);
	}

	public void setItemsAdapter(ListAdapter newAdapter) {
		setAdapter(newAdapter);
	}

	public void setListAdapter(ListAdapter newAdapter) {
		setAdapter(newAdapter);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Drops the children and the scroll position; the adapter's views are made anew. */
	public void resetList() {
		scrollOffset = 0;
		refresh();
	}

	/** Makes the children anew from the adapter, keeping the scroll position. */
	public void refresh() {
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	public void rebuild() {
		refresh();
	}

	/** Scrolls so that the last item shows. */
	public void scrollToEnd() {
		scrollToEndPending = true;
		// The jump waits for layout, because maxScroll is known only after the children are
		// measured.
		requestLayout();
	}

	private void scrollToOffset(int offset) {
		// maxScroll comes from the last layout, so any offset beyond the current content is cut to
		// it.
		scrollOffset = Math.max(0, Math.min(maxScroll, offset));
		requestLayout();
	}

	private int childIndexAt(MotionEvent e) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			removeAllViewsInLayout();
			return;
		}
		int height = bottom - top;
		// A count mismatch also forces a rebuild, which covers adapter changes that sent no
		// notification.
		if (dataChanged || getChildCount() != adapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Adding the child during layout without requesting another layout avoids an extra
				// pass for each child.
				addViewInLayout(child, -1, params, true);
			}
			dataChanged = false;
		}
		int x = 0;
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		// An unspecified width lets each child take its natural width, while its height is capped
		// at the list's own height.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthSpec, heightSpec);
			x += child.getMeasuredWidth();
		}
		// Content narrower than the list gives 0; five 120-wide children in a 400-wide list give
		// 600 - 400 = 200.
		maxScroll = Math.max(0, x - (right - left));
		if (scrollToEndPending) {
			scrollOffset = maxScroll;
			scrollToEndPending = false;
		}
		// Clamping again covers content that has shrunk since the offset was set.
		scrollOffset = Math.min(scrollOffset, maxScroll);
		int childLeft = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even one a child has handled, so a drag that starts on a
		// child still scrolls the list.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
