/*
 * Exercises the shared screen parts under Robolectric. Most tests build a bare VCOBaseActivity
 * through screen(), put the part under test into its single content layout, then click or drag it
 * directly. The start-screen test instead launches the program through Screens, checks the
 * laid-out tiles of the grid, then clicks every tile that opens a screen and scans each started
 * window with assertNoIdLabels. The fields chosen and refreshed are written only by the listeners
 * of the header-menu test; JUnit builds a new instance for each test, so they start at -1 and 0
 * every time.
 */
package com.talvevo.vcorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.MainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shared screen parts: the start screen's tiles, the header's menu, the quick action popups, the
 * attachment strip and the base screen's go-home broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	private int chosen = -1;
	private int refreshed = 0;

	/**
	 * The layout set as content view comes back through holder[0], since a method returns only one
	 * value; views added to it are laid out with the window.
	 */
	private Activity screen(LinearLayout[] holder) {
		Activity a = Robolectric.buildActivity(VCOBaseActivity.class).setup().get();
		holder[0] = new LinearLayout(a);
		a.setContentView(holder[0]);
		return a;
	}

	/** Words of a label or of an id: split at case changes and at anything but letters and digits. */
	private static List<String> words(String s) {
		List<String> out = new ArrayList<String>();
		// Worked example: "btn_saveNote" becomes "btn_save Note", then "btn_save note", then
		// splits into [btn, save, note]. A leading separator yields an empty first piece, which
		// the isEmpty check drops.
		for (String w : s.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase().split("[^a-z0-9]+"))
			if (!w.isEmpty()) out.add(w);
		return out;
	}

	/**
	 * Words that name a widget kind, as they can appear at the front of an id name.
	 */
	private static final List<String> VIEW_KINDS = Arrays.asList("btn", "button", "tv", "txt", "tx", "chk", "ckk", "et", "ed", "lb", "ll", "rb", "opt");

	/** Fails when a shown text view's text (or hint, while empty) is its own id in words. */
	private static void assertNoIdLabels(View view) {
		// A hidden view returns before the recursion below, so none of its children are checked
		// either.
		if (!view.isShown()) return;
		// Only views with a positive id are checked, because the entry name is looked up from that
		// id as a resource.
		if (view instanceof TextView && view.getId() > 0) {
			TextView t = (TextView) view;
			// The hint counts only while the text is empty; a null hint becomes "", which gives an
			// empty word list.
			CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
			List<String> label = words(shown == null ? "" : shown.toString());
			List<String> id = words(view.getResources().getResourceEntryName(view.getId()));
			// Example: id tv_due_date gives [tv, due, date]; the label "Due date" gives [due,
			// date], which matches once the kind word is dropped. The size check needs more than
			// two id words, so tv_title with the label "Title" is not caught by this part.
			boolean fromId = label.equals(id) || (id.size() > 2 && VIEW_KINDS.contains(id.get(0)) && label.equals(id.subList(1, id.size())));
			// A label that contains any kind word on its own, such as "btn", also fails.
			for (String w : label) fromId |= VIEW_KINDS.contains(w);
			assertFalse(view.getContext().getClass().getSimpleName() + " shows \"" + shown + "\" on " + id, fromId);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertNoIdLabels(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Started as the launcher starts it, the start screen shows its tiles whole and apart, and it,
	 * the trial reminder over it and the screens its tiles open show no label made from a view id.
	 */
	@Test
	public void startScreenTilesStandApartAndScreensShowNoViewIds() {
		VCMain main = Screens.openMain();
		GridView grid = main.gridView;
		int header = main.gridAdapter.headerCount;
		List<Rect> tiles = new ArrayList<Rect>();
		// Adapter positions below headerCount are header rows. Child index header minus the first
		// visible position is therefore the first tile on screen: with one header and position 0
		// visible, the loop starts at child 1.
		for (int i = header - grid.getFirstVisiblePosition(); i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			Rect r = new Rect(tile.getLeft(), tile.getTop(), tile.getRight(), tile.getBottom());
			for (Rect other : tiles) assertFalse("tiles overlap: " + r + " " + other, Rect.intersects(r, other));
			// Every tile must be exactly as tall as the first tile measured.
			if (!tiles.isEmpty()) assertEquals(tiles.get(0).height(), r.height());
			// Within each tile the image must end at or above the top of its title, so the two do
			// not overlap.
			assertTrue(tile.findViewById(R.id.img_main).getBottom() <= tile.findViewById(R.id.tv_main).getTop());
			tiles.add(r);
		}
		assertTrue(tiles.size() >= 4);
		assertNoIdLabels(main.getWindow().getDecorView());
		// VCMain starts TrialReminder for a result; that intent is taken from main's shadow and
		// started here so that its window is scanned too.
		assertNoIdLabels(Screens.start(TrialReminder.class, Screens.startedForResult(main, TrialReminder.class).intent).getWindow().getDecorView());

		Intent chatService = new Intent(main, MainService.class); // the chat screen binds it
		// Robolectric hands the binder from onBind of this created MainService to any bindService
		// call for that component.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(chatService.getComponent(),
				Robolectric.buildService(MainService.class, chatService).create().get().onBind(chatService));
		List<Integer> opensNoScreen = Arrays.asList(14, 17, 19, 101); // day/night and tab mode restart, two open a browser
		for (int pos = header; pos < main.gridAdapter.getCount(); pos++) {
			if (opensNoScreen.contains(main.gridAdapter.getItemCode(pos))) continue;
			// The click carries no view; only the adapter position matters to the grid's listener.
			grid.performItemClick(null, pos, 0);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertTrue("tile " + main.gridAdapter.getItemCode(pos) + " opened nothing", next != null);
			try {
				// The screen class is loaded by name from the started intent; Screens.start also
				// runs the main looper before the scan.
				Activity screen = Screens.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				assertNoIdLabels(screen.getWindow().getDecorView());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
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
		// The click runs the menu listener once (refreshed becomes 1), which rebuilds the items
		// before the popup shows.
		bar.getMenuButton().performClick();
		assertEquals(1, refreshed);
		PopupWindow window = bar.popupMenu.popupWindow;
		assertTrue(window.isShowing());
		ViewGroup rows = (ViewGroup) window.getContentView().findViewById(R.id.tracks);
		// The test expects the last row to be the item added last, filter with id 9; clicking it
		// passes that id to onItemRangeSelected and closes the window.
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
		popup.setOnActionItemClickListener(new PopupItemActionListener() {
			public void onItemAction(RecordingQuickAction source, int row, int id) {
				got[0] = id + ":" + source.getFilePath();
			}
		});
		// stayOpen keeps the window showing after a row click, which the assertion after the click
		// relies on.
		popup.stayOpen = true;
		popup.show(anchor);
		ViewGroup rows = (ViewGroup) popup.popupWindow.getContentView().findViewById(R.id.tracks);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		// A plain popup reports a null file path, so the id and path join to "3:null".
		assertEquals("3:null", got[0]);
		assertTrue(popup.popupWindow.isShowing());
		popup.dismiss();

		QuickActionMenu recorder = new QuickActionMenu(a, 1, true);
		recorder.setLayoutMode(1);
		// The recorder reuses the first popup's listener, so the same got slot receives "1:" plus
		// the recording's file path.
		recorder.setOnActionItemClickListener(popup.actionItemClickListener);
		recorder.show(anchor);
		assertTrue(recorder.recording);
		recorder.stopRow.performClick();
		assertTrue(got[0].startsWith("1:") && got[0].endsWith("-vc_voice.3gp"));
		assertFalse(recorder.popupWindow.isShowing());

		// A recording left alone stops by itself at its limit of 30 minutes, not before.
		recorder = new QuickActionMenu(a, 1, true);
		recorder.setLayoutMode(1);
		recorder.show(anchor);
		// 29 minutes and then 61 seconds make 30 minutes 1 second in all, so the limit can be
		// reached only during the second step.
		ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
		assertTrue(recorder.recording);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertFalse(recorder.recording);
	}

	@Test
	public void attachmentStripClicks() {
		LinearLayout[] holder = new LinearLayout[1];
		Activity a = screen(holder);
		HorizontalListView list = new HorizontalListView(a, null);
		holder[0].addView(list, 500, 100);
		list.setListAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		// Measured and laid out by hand at exactly 500 by 100, so the strip builds its children
		// without waiting for a window layout pass; all three rows fit.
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
		// The action is handed to the bar as if chosen from its popup menu. The screen finishes
		// only after the main looper runs, hence the idle before the check.
		bar.onItemAction(bar.popupMenu, 0, 100);
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void galleryFollowsASlowDrag() {
		LinearLayout[] holder = new LinearLayout[1];
		Activity a = screen(holder);
		ExtendedGallery gallery = new ExtendedGallery(a);
		holder[0].addView(gallery, 500, 100);
		gallery.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		gallery.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 500, 100);
		int left = gallery.getChildAt(0).getLeft();
		long now = android.os.SystemClock.uptimeMillis();
		// A touch goes down at x 250, then 20 moves follow 20 ms apart, each 4 px further left: 80
		// px over 400 ms. The first child must move left by more than 40 px, at least half the
		// drag.
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 250, 50, 0));
		for (int i = 1; i <= 20; i++)
			gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20 * i, android.view.MotionEvent.ACTION_MOVE, 250 - 4 * i, 50, 0));
		assertTrue(gallery.getChildAt(0).getLeft() < left - 40);
	}
}
