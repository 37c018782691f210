/*
 * Supplies notes to a list, either as one inflated diary row per note or, in grid mode, as rows of
 * square cells that each show one note. getView binds from the TaskDatabase cursor, and grid row p
 * maps to notes p*gridColumns through (p+1)*gridColumns-1. Taps and long presses on rows and cells
 * all go to onRowClick and onRowLongClick, which read the note id from a hidden txtRowID view.
 * Selection state (selectedRowId, multiSelectMode, selectAllMode and selectedIds) is shared with
 * the menu and dialog listeners, which call back into selectAll, clearSelection, exitMultiSelect,
 * confirmDelete and deleteRows.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

public class NoteListAdapter extends BaseAdapter {
	Context context;
	TaskDatabase cursor;
	int rowMode;

	LinearLayout.LayoutParams marginParams;
	/**
	 * fillParams and wrapParams are shared by the name text of every grid cell; bindCell switches
	 * between them depending on whether the cell has a picture.
	 */
	LinearLayout.LayoutParams fillParams;
	LinearLayout.LayoutParams wrapParams;

	int displayHeight;
	String searchText;
	int appWidgetId;

	int textSize;
	boolean categoryEnabled = true;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	boolean largeLayout = false;

	private boolean linkSelectActive = false;

	private boolean gridMode = false;
	/**
	 * Cells per grid row; enableGridMode sets it to 6 or 4, and both getCount and getRowGrid
	 * depend on it.
	 */
	public int gridColumns = 4;
	/**
	 * Display density rounded up to a whole number and kept at 1 or more; it scales the one-unit
	 * gaps between grid cells.
	 */
	int density = 1;

	VCDiarypad diaryPad = null;
	Activity activity = null;

	/**
	 * Id of the last tapped or long-pressed note, -1 until there is one; outside multi-select it
	 * decides which note is highlighted.
	 */
	public long selectedRowId = -1;

	boolean shareEnabled = false;

	/**
	 * Prefix on bitmap cache keys for cell thumbnails, so a key is "nc_" followed by the picture
	 * path.
	 */
	String cachePrefix = "nc_";

	public boolean showImages = true;
	public boolean highlightFlag = false;

	/**
	 * Replaced in setup by the display width; thumbnails are requested at one sixth of it.
	 */
	int screenWidth = 1024;

	boolean multiSelectMode = false;
	boolean selectAllMode = false;
	// in select-all mode this set holds the deselected ids
	HashSet<Long> selectedIds = new HashSet<Long>();
	/**
	 * Filled by collectSelectedIds with the ids that count as selected, with select-all mode
	 * resolved against the cursor.
	 */
	ArrayList<Long> selectedIdList = new ArrayList<Long>();

	/**
	 * Action codes stored next to the menu labels in showActionMenu and compared by
	 * MenuClickListener; each must be distinct.
	 */
	final int menuSelectAll = 0;
	final int menuClearAll = 1;
	final int menuMultiSelectCancel = 2;
	final int menuDelete = 10;
	final int unusedCodeF = 11;
	final int unusedCodeG = 14;
	final int menuMultiSelectMode = 20;

	/**
	 * Posts the delayed thumbnail loads; it is created on the thread that constructs the adapter,
	 * so the loads run on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Decides whether search and context-menu calls go to activity, cast to MainTabActivity, or to
	 * diaryPad.
	 */
	boolean inMainTab = false;

	public NoteListAdapter(Context context, TaskDatabase cursor, int rowMode,
			int displayHeight, String sSearch, int appWidgetId) {
		// The context must be a VCDiarypad, because this cast throws for any other context.
		diaryPad = (VCDiarypad) context;
		setup(context, cursor, rowMode, displayHeight, sSearch, appWidgetId);

	}

	// row view of grid
	private LinearLayout getRowGrid(int index, LinearLayout childRow) {
		LinearLayout row = childRow;

		try {

			Logger.log("getChildRowGrid:" + index);

			// cache view
			if (childRow == null) {
				// A new row gets gridColumns cells; the first cell has no left margin, so gaps of
				// 1*density fall only between cells and below each one.
				row = new LinearLayout(context);
				row.setBaselineAligned(false);
				row.setTag("row");

				// Zero width with weight 1 gives each cell an equal share of the row width.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
						0, 1.0f);
				p.setMargins(1 * density, 0, 0, 1 * density);

				LinearLayout.LayoutParams p_frist = new LinearLayout.LayoutParams(
						0, 0, 1.0f);
				p_frist.setMargins(0, 0, 0, 1 * density);

				for (int i = 0; i < gridColumns; i++) {
					final SquareLayout layout = createGridCell();
					if (i == 0) {
						row.addView(layout, p_frist);
					} else {
						row.addView(layout, p);
					}

					// Listeners are attached only when cells are created, and recycled rows keep
					// them.
					layout.setOnLongClickListener(new GridCellLongClickListener(
							this));
					layout.setOnClickListener(new GridCellClickListener(this));
				}
			}

			// All cells are hidden first so that a last grid row with fewer notes than columns
			// leaves its extra cells blank.
			for (int i = 0; i < row.getChildCount(); i++) {
				row.getChildAt(i).setVisibility(View.INVISIBLE);
			}

			int col = 0;
			// With 10 notes and 4 columns, index 2 covers positions 8 to 11; only 8 and 9 exist,
			// so cells 0 and 1 are shown and cells 2 and 3 stay hidden.
			for (int i = gridColumns * index; i < (index + 1) * gridColumns; i++) {
				if (i < cursor.rowCount()) {
					SquareLayout layout = (SquareLayout) row.getChildAt(col);
					layout.setVisibility(View.VISIBLE);
					bindCell(layout, i);
					col++;
				}
			}

			return row;
		} catch (Exception e) {
			Logger.log("getChildRowGrid Error:" + e.getMessage());
		}

		return row;

	}

	private void setup(Context context, TaskDatabase cursor, int rowMode,
			int displayHeight, String sSearch, int appWidgetId) {

		this.context = context;
		// The cursor must be set before the text size and cell font size are chosen, because both
		// read the row height from it; the bitmap cache chosen just below by SDK level must match
		// the one bindCell reads.
		this.cursor = cursor;

		// cache init
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			BitmapCache.init();
		else
			SupportBitmapCache.init();

		this.largeLayout = AppSettings.isCateColorFullRow(context);
		this.shareEnabled = AppUtils.isAccountActive(context);

		this.appWidgetId = appWidgetId;

		Logger.log("NoteListAdapter appWidgetId:" + appWidgetId);

		// An empty search is stored as null and a real one is lowercased below, so openRow passes
		// either null or lowercase text.
		if (AppUtils.isNullOrEmpty(sSearch)) {
			this.searchText = null;
		} else {
			this.searchText = sSearch;
		}

		DisplayMetrics displaymetrics = context.getResources()
				.getDisplayMetrics();
		this.screenWidth = displaymetrics.widthPixels;
		// Rounded up, so a density of 1.5 becomes 2; the check below keeps it at 1 or more.
		this.density = (int) Math.ceil(displaymetrics.density);
		if (this.density < 1)
			this.density = 1;

		if (this.searchText != null)
			this.searchText = this.searchText.toLowerCase();

		this.rowMode = rowMode;
		this.displayHeight = displayHeight;

		Logger.log("NoteListAdapter sSearch:" + sSearch);
		Logger.log("NoteListAdapter strSearch:" + this.searchText);

		Logger.log("getContactRow note displayHeight:" + displayHeight);

		// Text size depends on display height and row height: above 480 it is 18 for row height 1
		// and 22 otherwise; at 480 or below it is 14 or 18.
		if (this.displayHeight > 480) {

			if (AppSettings.getRowHeight(cursor) == 1) {
				this.textSize = 18;
			} else {
				this.textSize = 22;
			}
		} else {

			if (AppSettings.getRowHeight(cursor) == 1) {
				this.textSize = 14;
			} else {
				this.textSize = 18;
			}
		}

		marginParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		marginParams.setMargins(5, 5, 0, 5);

		fillParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		wrapParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	private void bindRow(LinearLayout contactRow) {
		try {

			// Reads the cursor's current row, so the caller must move the cursor to the position
			// first, as getView does.
			long rowId = cursor.getLong("_id");
			int shareMode = -1;
			int shareReadWrite = 0;

			String strName = cursor.getString("title");

			String attFiles = cursor.getString("att_files");
			String strEventTime = cursor.getString("start");
			String itemIcon = cursor.getString("item_icon");

			int rowHeight = AppSettings.getRowHeight(cursor);

			String sLinks = cursor.getString("slinks");
			boolean isLinked = LinkUtils.hasLink(sLinks);

			// In multi-select the highlight follows the selection set; otherwise only the last
			// tapped or long-pressed note is highlighted.
			boolean isMultiSelected = false;
			if (multiSelectMode)
				isMultiSelected = isSelected(rowId);
			else
				isMultiSelected = (rowId == selectedRowId);

			// The share columns are read only when an account is active; otherwise -1 and 0 are
			// passed.
			if (shareEnabled) {
				shareMode = cursor.getInt("item_share_mode");
				shareReadWrite = cursor.getInt("item_share_readwrite");
			}

			DiaryViews.setContactRow(context, contactRow, rowId, strName,
					itemIcon, strEventTime, attFiles, rowHeight, showImages,
					largeLayout, isMultiSelected, isLinked, highlightFlag,
					shareMode, shareReadWrite);

		} catch (Exception e) {
			Logger.log("setRowUI Error:" + e.getMessage());
		}
	}

	private void bindCell(SquareLayout layout, int index) {

		try {
			String strName;
			long rowId;
			String strEventTime;

			// Unlike bindRow, this moves the cursor itself, to note i of the whole list.
			cursor.moveToPosition(index);

			strName = cursor.getString("title");
			rowId = cursor.getLong("_id");
			strEventTime = cursor.getString("start");

			int backArgb;

			String sLinks = cursor.getString("slinks");
			boolean isLinked = LinkUtils.hasLink(sLinks);

			String category = CategoryInfo.getItemCategoryName(context,
					"events", rowId);

			// Outside automatic sync mode the category colour's alpha is forced to 0xee and its
			// RGB is kept.
			backArgb = CategoryInfo.applyAlpha(category);

			if (!AppUtils.isSyncModeAuto())
				backArgb = (backArgb & 0x00ffffff) | 0xee000000;

			// The cell background keeps the category RGB with a lighter alpha: 0xff3366cc becomes
			// 0x553366cc in auto sync mode and 0x993366cc otherwise.
			int textColor;
			if (AppUtils.isSyncModeAuto())
				textColor = (backArgb & 0x00ffffff) | 0x55000000;
			else
				textColor = (backArgb & 0x00ffffff) | 0x99000000;

			// A null title shows as empty text.
			String strname = strName;
			if (strname == null)
				strname = "";
			strname = strname.trim();

			// row id
			try {
				// This hidden id is what onRowClick and onRowLongClick parse when the cell is
				// pressed.
				final TextView txtRowID = (TextView) layout
						.findViewWithTag("txtRowID");
				txtRowID.setText(Long.toString(rowId));

			} catch (Exception e) {
				Logger.log("Get txtRowID Error:" + e.getMessage());
			}

			// category
			try {
				LinearLayout ll_category = (LinearLayout) layout
						.findViewWithTag("ll_cat");

				// The first eight characters of the start value, read as a number, pick the
				// palette colour, so 12345678 with 10 colours gives colour 8; a missing or short
				// value is logged and leaves the strip unchanged.
				int cat = (int) Long.parseLong(strEventTime.substring(0, 8));

				cat = cat % ColorPalette.getColorCount();

				ll_category.setBackgroundColor(ColorPalette.getColor(cat).first);

			} catch (Exception e) {
				Logger.log("Set catcolor Error:" + e.getMessage());
			}

			// textview
			try {
				RelativeLayout rl = (RelativeLayout) layout
						.findViewWithTag("rl");

				rl.setBackgroundColor(textColor);
				String imgPath = null;

				String attFiles = cursor.getString("att_files");

				try {
					// Picture lookup is skipped when images are off, so those cells show text
					// only.
					if (showImages)
						imgPath = AttachmentUtils.getItemDefaultPicture(this.context,
								rowId, 2, attFiles);
					else
						imgPath = null;

					// The thumbnail is child 0 of rl, as built in createGridCell, and it stays
					// hidden until a bitmap is set.
					ImageView rlchild = (ImageView) rl.getChildAt(0);
					rlchild.setVisibility(View.GONE);
					// The view is tagged with the current path even when that path is null, so a
					// still-pending ImagePrintTask for this view sees the change and skips.
					rlchild.setTag(imgPath);

					if (!AppUtils.isNullOrEmpty(imgPath)) {
						Bitmap cImg = null;

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
							cImg = BitmapCache.get(cachePrefix + imgPath);
						else
							cImg = SupportBitmapCache.get(cachePrefix + imgPath);

						// The cell's tag holds its last scheduled ImagePrintTask; cancelling it
						// stops a stale load after the cell is rebound.
						if (layout.getTag() != null) {
							handler.removeCallbacks((ImagePrintTask) layout.getTag());
						}

						if (cImg == null) {

							ImagePrintTask itask = new ImagePrintTask(this);
							itask.fileName = imgPath;
							itask.imageView = rlchild;

							itask.cachePrefix = cachePrefix;
							// Thumbnails are requested at one sixth of the screen width, which is
							// 180 for a width of 1080.
							itask.thumbWidth = this.screenWidth / 6;

							// A first load waits 50 ms, and a cell that has had a task before
							// waits 300 ms, so a cell rebound quickly, as during scrolling, has
							// its load cancelled before it runs.
							if (layout.getTag() == null)
								handler.postDelayed(itask, 50);
							else
								handler.postDelayed(itask, 300);

							layout.setTag(itask);

						} else {

							Logger.log("Image is in Cache:" + imgPath);

							rlchild.setVisibility(View.VISIBLE);
							rlchild.setImageBitmap(cImg);
						}
					}
				} catch (Exception e) {
					Logger.log("Get Default Picture Error:" + e.getMessage());
				}

				TextView textView = (TextView) rl.findViewWithTag("strName");

				textView.setText(strname);

				// set strick-through
				if (isLinked) {
					AppUtils.setStrikeThrough(textView, true);
				} else {
					AppUtils.setStrikeThrough(textView, false);
				}

				textView.setVisibility(View.VISIBLE);

				// Without a picture the name fills the cell with up to 50 lines; with a picture it
				// wraps to 2 lines of white text on a translucent grey band over the image.
				if (AppUtils.isNullOrEmpty(imgPath)) {
					textView.setLayoutParams(fillParams);
					textView.setMaxLines(50);
					textView.setBackgroundColor(Color.TRANSPARENT);

					if (AppUtils.isSyncModeAuto())
						textView.setTextColor(Color.BLACK);
					else
						textView.setTextColor(Color.WHITE);

				} else {

					textView.setLayoutParams(wrapParams);

					textView.setTextColor(Color.WHITE);
					textView.setMaxLines(2);
					textView.setBackgroundColor(0x66555555);
				}

				ImageView imgAtt = (ImageView) rl.findViewWithTag("imgAtt");
				// The attachment icon appears only when the note has attachments and no picture is
				// shown.
				if (AttachmentUtils.hasAttachments(attFiles) && AppUtils.isNullOrEmpty(imgPath)) {
					imgAtt.setVisibility(View.VISIBLE);
				} else {
					imgAtt.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Logger.log("Get strName Error:" + e.getMessage());
			}

			LinearLayout textlayeout = (LinearLayout) layout
					.findViewWithTag("ll_txt");

			// Selected cells get the selected drawable on both the cell and its text layer, by the
			// same rule bindRow uses.
			if (multiSelectMode) {

				if (isSelected(rowId)) {
					layout.setBackgroundResource(R.drawable.custom_contact_row_selected);
					textlayeout
							.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					layout.setBackgroundResource(R.drawable.custom_contact_row);
					textlayeout
							.setBackgroundResource(R.drawable.custom_contact_row);
				}

			} else {

				if (rowId == this.selectedRowId) {
					layout.setBackgroundResource(R.drawable.custom_contact_row_selected);
					textlayeout
							.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					layout.setBackgroundResource(R.drawable.custom_contact_row);
					textlayeout
							.setBackgroundResource(R.drawable.custom_contact_row);
				}

			}

		} catch (Exception e) {
			Logger.log("SetCellValues Error:" + e.getMessage());
		}

	}

	private boolean isSelected(long rowId) {
		try {

			// Select-all mode turns the meaning of the set around: after selectAll, tapping id 7
			// adds 7 to selectedIds, and isSelected(7) becomes false.
			if (selectAllMode) {
				return !selectedIds.contains(rowId);
			} else {
				return selectedIds.contains(rowId);
			}

		} catch (Exception e) {
			Logger.log("isSelected Error:" + e.getMessage());
		}

		return false;
	}

	boolean onRowLongClick(View view) {
		try {
			((Vibrator) context.getSystemService("vibrator")).vibrate(50);

			// The id is read from the hidden txtRowID text, so this works for both list rows and
			// grid cells.
			LinearLayout mRowView = (LinearLayout) view;

			TextView txtRowID = (TextView) mRowView.findViewWithTag("txtRowID");
			String temp_id = txtRowID.getText().toString();
			long rowId = Long.parseLong(temp_id);

			selectedRowId = rowId;

			// Outside multi-select, a long press starts a new selection that holds only this note.
			if (!multiSelectMode) {
				clearSelection();
			}

			if (activity != null) {
				WidgetHelper.updateContent(activity, rowId, 2, true);
			}

			// This only ever adds, so a long press never deselects; in select-all mode the toggle
			// removes an excluded id from the exclusions.
			if (!isSelected(rowId)) {
				toggleSelected(rowId);
			}

			// The list is repainted before the menu opens so the highlight shows behind it.
			notifyDataSetChanged();

			showActionMenu();

		} catch (Exception e) {
			Logger.log("setOnLongClickListener Error:" + e.getMessage());

		}

		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private void toggleSelected(long rowId) {
		try {

			// Flips membership in the set; what membership means depends on selectAllMode, as
			// isSelected shows.
			if (selectedIds.contains(rowId)) {
				selectedIds.remove(rowId);
			} else {
				selectedIds.add(rowId);
			}

		} catch (Exception e) {
			Logger.log("addSelected Error:" + e.getMessage());
		}

	}

	final void collectSelectedIds() {
		try {
			Logger.log("GetSelectedRowIDs");

			selectedIdList.clear();
			// In select-all mode every cursor row not in the exclusions is taken; this leaves the
			// cursor past its last row, so later reads must move it again.
			if (selectAllMode) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long rowId = cursor.getLong("_id");
					if (!selectedIds.contains(rowId))
						selectedIdList.add(rowId);
					cursor.moveToNext();

				}
			} else {
				// Otherwise the set is copied, in HashSet order rather than list order.
				for (long elem : selectedIds) {
					selectedIdList.add(elem);
				}
			}

		} catch (Exception e) {
			Logger.log("GetSelectedRowIDs Error:" + e.getMessage());
		}
		Logger.log("arr_rowids.size():" + selectedIdList.size());

	}

	final void selectAll() {
		// Select-all mode with no exclusions means every note counts as selected, without listing
		// any of them.
		selectAllMode = true;
		selectedIds.clear();

	}

	private SquareLayout createGridCell() {
		try {

			// Builds the view tree that bindCell looks up by tag: rl holds the thumbnail as child
			// 0, then ll_txt with the ll_cat strip and the strName text, then imgAtt; the hidden
			// txtRowID sits directly in the cell.
			SquareLayout layout = new SquareLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBaselineAligned(false);

			RelativeLayout rl = new RelativeLayout(context);
			rl.setTag("rl");

			layout.addView(rl, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			ImageView imageThumb = new ImageView(context);
			imageThumb.setScaleType(ImageView.ScaleType.FIT_XY);

			rl.addView(
					imageThumb,
					new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

			int fontSize;
			// Tablets use 15 or 18 depending on row height; other screens always use 12.
			if (AppUtils.isTabletScreen(context)) {
				int rowHeight = AppSettings.getRowHeight(cursor);
				fontSize = rowHeight == 1 ? 15 : 18;

			} else {
				int rowHeight = AppSettings.getRowHeight(cursor);
				fontSize = rowHeight == 1 ? 12 : 12;
			}

			LinearLayout textlayeout = new LinearLayout(context);

			textlayeout.setOrientation(LinearLayout.VERTICAL);
			textlayeout.setTag("ll_txt");

			LinearLayout categoryLayout = new LinearLayout(context);
			LinearLayout.LayoutParams llcat = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Contact.LABEL_WARD / 2);
			categoryLayout.setTag("ll_cat");
			textlayeout.addView(categoryLayout, llcat);

			TextView textView = new TextView(context);
			textView.setTag("strName");
			textView.setPadding(5, 0, 5, 5);
			textView.setTextSize(fontSize);

			LinearLayout.LayoutParams llparam_c = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

			textlayeout.addView(textView, llparam_c);

			rl.addView(
					textlayeout,
					new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

			ImageView imgAtt = new ImageView(context);
			imgAtt.setTag("imgAtt");
			imgAtt.setImageResource(R.drawable.ic_attachment24);
			imgAtt.setVisibility(View.GONE);
			RelativeLayout.LayoutParams attLayoutParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// The attachment icon sits in the bottom right corner, over the text.
			attLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			attLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			attLayoutParams.setMargins(5, 5, 5, 5);

			rl.addView(imgAtt, attLayoutParams);

			final TextView txtRowID = new TextView(context);
			txtRowID.setTag("txtRowID");
			txtRowID.setVisibility(View.GONE);
			layout.addView(txtRowID);

			return layout;
		} catch (Exception e) {
			Logger.log("Get Grid Cell Error:" + e.getMessage());
		}
		// Returns null if building the cell failed.
		return null;
	}

	final void deleteRows() {
		try {
			// Shows the host's search UI, then starts DeleteEventsTask with this adapter; if that
			// fails, the list is requeried and repainted and the search UI is hidden again.
			if (inMainTab) {
				((MainTabActivity) activity).showSearch();
			} else
				diaryPad.showSearch();

			DeleteEventsTask mTaskTask = new DeleteEventsTask(this);
			mTaskTask.execute();

		} catch (Exception e) {
			requeryCursor();
			notifyDataSetChanged();
			if (inMainTab) {
				((MainTabActivity) activity).hideSearch();
			} else
				diaryPad.hideSearch();

			Logger.log("DeleteRows Error: " + e.getMessage());
		}
	}

	// To convert the int to string
	public String formatIndex(int index) {
		return Integer.toString(index);
	}

	public void showActionMenu() {
		try {

			// Labels and codes are added in pairs, so position i in the dialog maps to
			// actionCodes.get(i) in MenuClickListener.
			final ArrayList actionCodes = new ArrayList();
			ArrayList strValues = new ArrayList();

			// In multi-select, with neither select-all nor link selection active, the menu reads
			// select all, clear all, cancel, delete; outside multi-select it reads multi-select
			// mode, delete.
			if (multiSelectMode) {
				if (!selectAllMode) {
					strValues.add(context.getString(R.string.select_all));
					actionCodes.add(menuSelectAll);
				}

				strValues.add(context.getString(R.string.clearall));
				actionCodes.add(menuClearAll);

				if (!linkSelectActive) {
					strValues
							.add(context.getString(R.string.multi_select_cancel));
					actionCodes.add(menuMultiSelectCancel);

				}

			} else {
				strValues.add(context.getString(R.string.multi_select_mode));
				actionCodes.add(menuMultiSelectMode);

			}

			// While link selection is active, both delete and cancel are left out.
			if (!linkSelectActive) {
				strValues.add(context.getString(R.string.menu_delete));
				actionCodes.add(menuDelete);
			}

			final String strArray[] = (String[]) strValues
					.toArray(new String[strValues.size()]);

			// The dialog is built on the cursor's context, not the adapter's.
			AlertDialog.Builder builder = new AlertDialog.Builder(cursor.context);

			DialogInterface.OnClickListener dialogListener = new MenuClickListener(
					this, actionCodes);

			builder.setItems(strArray, dialogListener);

			builder.setNegativeButton(R.string.cancel,
					new NoteMenuCancelClickListener(this));

			builder.create().show();
		} catch (Exception e) {
			Logger.log("showActionMenu Error:" + e.getMessage());
		}
	}

	protected void openRow(long rowId) {

		if (diaryPad != null) {
			// With a positive widget id the note is selected inside the pad; otherwise the detail
			// screen opens for editing with request code 1, carrying the id as text and the
			// lowercased search.
			if (appWidgetId > 0) {
				diaryPad.selectNote(rowId);
			} else {
				Intent editEventIntent = new Intent(context, VCDiaryDetail.class);
				editEventIntent.putExtra("ACTION", "EDIT");
				editEventIntent.putExtra("SEARCH", this.searchText);

				editEventIntent.putExtra("ROWID", Long.toString(rowId));
				editEventIntent.putExtra("MODE", "vcDiary");
				editEventIntent.putExtra("SHOW_DELETE", true);
				diaryPad.startActivityForResult(editEventIntent, 1);
			}
		}

	}

	// ---------------------list row control---------------------------

	public void onRowClick(View view) {

		try {
			LinearLayout mRowView = (LinearLayout) view;

			TextView txtRowID = (TextView) mRowView.findViewWithTag("txtRowID");
			String temp_id = txtRowID.getText().toString();
			long rowId = Long.parseLong(temp_id);

			// Recorded even in multi-select, so the single-note highlight is up to date when
			// multi-select ends.
			this.selectedRowId = rowId;

			// In multi-select a tap toggles the note's selection; otherwise it opens the note.
			if (multiSelectMode) {
				toggleSelected(rowId);
				notifyDataSetChanged();
			} else {

				if (diaryPad != null) {
					openRow(rowId);
				}

				if (activity != null) {
					WidgetHelper.updateContent(activity, rowId, 2, false);
				}
			}

		} catch (Exception e) {

			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}

	}

	// ---------------------------------selectors----------------------------

	public void enableSelectLink(boolean setMulti) {
		try {

			// false leaves every setting as it is.
			if (setMulti == false)
				return;

			// Link selection keeps multi-select on: exitMultiSelect then does nothing,
			// requeryCursor keeps multi-select, and the menu drops cancel and delete.
			linkSelectActive = true;
			multiSelectMode = true;
		} catch (Exception e) {
			Logger.log("setSelectLink Error:" + e.getMessage());
		}

	}

	public void clearSelection() {
		// Leaving select-all mode with an empty set means nothing is selected.
		selectAllMode = false;
		selectedIds.clear();
	}

	public void exitMultiSelect(boolean showNotice) {
		try {

			if (this.linkSelectActive)
				return;

			clearSelection();

			multiSelectMode = false;
			notifyDataSetChanged();

			// The context menu is hidden on whichever host shows it, chosen by inMainTab.
			if (inMainTab) {
				((MainTabActivity) activity).hideContextMenu();
			} else
				diaryPad.hideContextMenu();

			if (showNotice) {

				Toast.makeText(context,
						context.getString(R.string.multi_select_off),
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Logger.log("exitMultiSelect Error:" + e.getMessage());
		}
	}

	// ---------------------other function control---------------------------

	public void requeryCursor() {
		try {
			// The selection is always cleared before a requery; multi-select stays on only during
			// link selection.
			clearSelection();
			if (!linkSelectActive)
				multiSelectMode = false;

			cursor.requery();

		} catch (Exception e) {
			Logger.log("CursorRequery Error:" + e.getMessage());
		}
	}

	public void enableGridMode() {
		this.gridMode = true;
		// Call this before the list binds: getCount divides by this value, and recycled grid rows
		// keep the cell count they were built with.
		this.gridColumns = (AppSettings.getRowHeight(cursor) == 1 ? 6 : 4);
	}

	// -----------------------public control-------------------------

	public void confirmDelete() {

		// One listener serves both buttons, and only yes leads to deleteRows.
		DiaryDeleteConfirmListener dialogListener = new DiaryDeleteConfirmListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getString(R.string.delete_selected_item) + "?")
				.setPositiveButton(R.string.yes, dialogListener)
				.setNegativeButton(R.string.no, dialogListener).show();

	}

	public String getSelectedIdsText() {

		try {

			// Rebuilds selectedIdList first, then joins the ids with commas, so ids 3, 8 and 12
			// give "3,8,12"; no selection gives an empty string.
			collectSelectedIds();

			String sIds = "";
			for (int j = 0; j < selectedIdList.size(); j++) {
				if (sIds.length() == 0) {
					sIds = sIds + selectedIdList.get(j);
				} else {
					sIds = sIds + "," + selectedIdList.get(j);
				}
			}

			return sIds;

		} catch (Exception e) {
			Logger.log("getSelectedId Error:" + e.getMessage());
		}

		return "";
	}

	// ---------------------adapter  control---------------------------

	@Override
	public int getCount() {
		int count = cursor.rowCount();

		if (gridMode) {
			// In grid mode each list item is a row of cells, so 10 notes at 4 columns give
			// ceil(2.5) = 3 rows.
			count = (int) Math.ceil((double) count / gridColumns);
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as text.
		return formatIndex(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (gridMode) {
			// Initialised on every grid row bind, before any thumbnail load can run.
			BitmapWorkerTask.init(this.context);

			return getRowGrid(position, (LinearLayout) convertView);
		}

		LinearLayout row = (LinearLayout) convertView;

		// Click listeners are attached only to newly inflated rows, and recycled rows keep theirs.
		if (row == null) { // cache view
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = (LinearLayout) inflater.inflate(R.layout.row_diary, null);

			row.setOnLongClickListener(new DiaryRowLongClickListener(this));
			row.setOnClickListener(new NoteRowClickListener(this));
		}

		// bindRow reads the current cursor row, so the move must come first.
		cursor.moveToPosition(position);
		bindRow(row);

		return row;
	}

}
