package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talvevo.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shared screen parts: the header's menu, the quick action popups, the attachment strip and
 * the base screen's go-home broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	private int chosen = -1;
	private int refreshed = 0;

	private Activity screen(LinearLayout[] holder) {
		Activity a = Robolectric.buildActivity(VCOBaseActivity.class).setup().get();
		holder[0] = new LinearLayout(a);
		a.setContentView(holder[0]);
		return a;
	}

	@Test
	public void headerMenuShowsItsItemsAndRunsTheChosenOne() {
		LinearLayout[] holder = new LinearLayout[1];
		Activity a = screen(holder);
		final ActionBar bar = new ActionBar();
		holder[0].addView(bar.createBar(a, R.drawable.edit, "Notes", 1080, 1920, true));
		bar.setMenuListener(new OnRefreshListener() {
			public void onRefresh() {
				refreshed++;
				bar.clearMenuItems();
				bar.addMenuItem(7, R.string.menu_sort, R.drawable.sort32);
				bar.addMenuItem(9, R.string.filter, R.drawable.btncats);
			}
		});
		bar.setItemListener(new OnItemActionListener() {
			public void onItemRangeSelected(int pos, int id) {
				chosen = id;
			}

			public void onItemSelected(int pos) {
			}
		});
		bar.getMenuButton().performClick();
		assertEquals(1, refreshed);
		PopupWindow window = bar.popupMenu.popupWindow;
		assertTrue(window.isShowing());
		ViewGroup rows = (ViewGroup) window.getContentView().findViewById(R.id.tracks);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertEquals(9, chosen);
		assertFalse(window.isShowing());
	}

	@Test
	public void popupThatStaysOpenAndRecorder() {
		LinearLayout[] holder = new LinearLayout[1];
		Activity a = screen(holder);
		View anchor = new View(a);
		holder[0].addView(anchor, 100, 100);
		QuickActionPopup popup = new QuickActionPopup(a, 1, true);
		popup.addHeader("Lists");
		popup.addItem(new ActionItem(3, "three"));
		final String[] got = { null };
		popup.setOnActionItemClickListener(new ItemActionListener4() {
			public void onItemAction(RecordingQuickAction source, int row, int id) {
				got[0] = id + ":" + source.getFilePath();
			}
		});
		popup.stayOpen = true;
		popup.show(anchor);
		ViewGroup rows = (ViewGroup) popup.popupWindow.getContentView().findViewById(R.id.tracks);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertEquals("3:null", got[0]);
		assertTrue(popup.popupWindow.isShowing());
		popup.dismiss();

		QuickActionMenu recorder = new QuickActionMenu(a, 1, true);
		recorder.setLayoutMode(1);
		recorder.setOnActionItemClickListener(popup.actionItemClickListener);
		recorder.show(anchor);
		assertTrue(recorder.recording);
		recorder.stopRow.performClick();
		assertTrue(got[0].startsWith("1:") && got[0].endsWith("-vc_voice.3gp"));
		assertFalse(recorder.popupWindow.isShowing());
	}

	@Test
	public void attachmentStripClicks() {
		LinearLayout[] holder = new LinearLayout[1];
		Activity a = screen(holder);
		HorizontalListView list = new HorizontalListView(a, null);
		holder[0].addView(list, 500, 100);
		list.setListAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 500, 100);
		assertEquals(3, list.getChildCount());
		final int[] clicked = { -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				clicked[0] = pos;
			}
		});
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, clicked[0]);
	}

	@Test
	public void goHomeClosesTheScreens() {
		ActivityController<VCOBaseActivity> controller = Robolectric.buildActivity(VCOBaseActivity.class).setup();
		ActionBar bar = new ActionBar();
		bar.createBar(controller.get(), R.drawable.edit, "x", 100, 100, true);
		bar.onItemAction(bar.popupMenu, 0, 100);
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
	}
}
