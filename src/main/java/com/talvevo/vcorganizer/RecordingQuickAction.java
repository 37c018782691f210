/*
 * Builds and positions an anchored popup menu whose rows share one track layout, and can also host
 * a media row that records voice to a file or plays an existing one. Rows are added at insertPos
 * in the order they are added, while itemCount hands out the click indexes that row listeners
 * report and itemsByIndex mirrors those indexes for keepsOpen. showAtAnchor measures the content,
 * picks the side of the anchor with more room, shrinks the scroller when the content does not fit
 * and chooses an enter animation. The recorder, player, timer handler and seek bar are fields
 * shared with the media row's listeners, and every dismissal releases them through clearRecording.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Quick action popup with action items, an optional voice recorder row and a player row for an
 * existing recording. Item clicks go to a PopupItemActionListener with the item's index and id.
 */
public class RecordingQuickAction extends BasePopup implements PopupWindow.OnDismissListener {

	/** 0 selects the horizontal layouts, any other value the vertical ones. */
	private int mode;

	private View rootView;
	/**
	 * Container inside the inflated layout that receives every row, separator, title and media
	 * row.
	 */
	private ViewGroup trackLayout;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private ScrollView scroller;
	private LayoutInflater inflater;
	private int animStyle;
	/** Counts action items and custom rows; its value at add time is the item's click index. */
	private int itemCount;
	/**
	 * Position in trackLayout for the next view; unlike itemCount it also counts separators,
	 * divider lines, section titles and media rows.
	 */
	private int insertPos = 0;
	/**
	 * Measured on the first showAtAnchor and kept afterwards, so rows added after the first show
	 * do not change the width used for placement.
	 */
	private int rootWidth = 0;

	PopupItemActionListener actionItemClickListener;
	private CompletionCallback dismissListener;

	public boolean dropdownMode = false;
	/**
	 * Read when each item is added, so it must be set before addActionItem for the colour bars to
	 * appear.
	 */
	public boolean showColorBar = false;
	/** Keeps the popup open after an item click, so several toggles can be changed in one go. */
	public boolean stayOpen = false;
	/** Aligns the popup's right edge with the anchor's, as the dropdown menus do. */
	public boolean alignRight = false;

	Context context2;
	/**
	 * Created by startChatRecording and set back to null by stopRecordTimer and clearRecording, so
	 * each recording gets a fresh Handler.
	 */
	Handler handler;
	/**
	 * Doubles as the saved playback position: stopPlaying writes the current position here and
	 * startPlaying seeks back to it.
	 */
	SeekBar progressBar;
	TextView timeText;
	ImageView recordIcon;
	ImageView saveIcon;
	LinearLayout recordRow;
	LinearLayout saveRow;
	LinearLayout stopRow;
	MediaPlayer player = null;
	MediaRecorder recorder = null;
	/** Recording limit, compared against elapsed seconds by RecordTimerTask. */
	int maxRecordMillis = 30 * 60;
	/**
	 * Uptime at the start of the current recording; the elapsed time is measured from it.
	 */
	long recordStartTime = 0;
	long elapsedMillis = 0;
	long pausedMillis = 0;
	boolean recording = false;
	boolean playing = false;
	/** True for a player row of an existing file: the stop and save rows are never shown. */
	boolean recordingSaved = false;
	/**
	 * Path of the media file: set to a new temp file by startRecording, or to the caller's path by
	 * addRecordingRow, and read by startPlaying.
	 */
	String output;
	/** Set by an item click that dismisses the popup, so onDismiss skips the dismiss listener. */
	boolean suppressDismiss;

	/**
	 * Holds only real items in the order they were added, so a position here can differ from the
	 * click index once custom rows are mixed in: item A, a custom row, then item B gives B
	 * position 1 but click index 2.
	 */
	private List<ListItem> actionItems = new ArrayList<ListItem>();
	/** Items by click index; null for custom rows. */
	private List<ListItem> itemsByIndex = new ArrayList<ListItem>();
	private Runnable recordThread = new RecordTimerTask(this);

	/**
	 * Same as the three-argument constructor with the dropdown layout turned off.
	 */
	public RecordingQuickAction(Context context, int orientation) {
		this(context, orientation, false);
	}

	/**
	 * @param orientation 0 for horizontal, 1 for vertical
	 * @param dropdownMode use the dropdown layout for the vertical menu
	 */
	public RecordingQuickAction(Context context, int orientation, boolean dropdownMode) {
		super(context);
		this.context2 = context;
		this.dropdownMode = dropdownMode;
		mode = orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is chosen only here, so setting dropdownMode after construction changes item
		// rows and placement but not the frame layout.
		inflateLayout(mode == 0 ? R.layout.popup_horizontal_no_arrow
				: (dropdownMode ? R.layout.popup_vertical_dropdown : R.layout.popup_vertical_no_arrow));
		// Style 5 lets setPopupAnimation choose left, centre or right from where the anchor's
		// centre falls on the screen.
		animStyle = 5;
		itemCount = 0;
		// Registers this object as the window's dismiss listener through the base class, because
		// the setOnDismissListener overload in this class only stores a CompletionCallback.
		super.setOnDismissListener(this);
	}

	/**
	 * Replaces the popup's content and rebinds the view fields; it does not reset insertPos,
	 * itemCount or the item lists.
	 */
	public void inflateLayout(int layoutResID) {
		rootView = inflater.inflate(layoutResID, null);
		trackLayout = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		scroller = (ScrollView) rootView.findViewById(R.id.scroller);
		// Wrap-content parameters let showAtAnchor measure the natural size of the content.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);
	}

	public ListItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	/** True when a click on the item at index leaves the popup open: stayOpen or a checked item. */
	boolean keepsOpen(int index) {
		// The size check and the null check mean that indexes past the list and custom rows count
		// as unchecked, so only stayOpen can keep the popup open for them.
		return stayOpen || (index < itemsByIndex.size() && itemsByIndex.get(index) != null
				&& itemsByIndex.get(index).isChecked());
	}

	public void addActionItem(ListItem actionItem) {
		addActionItemWithOptions(actionItem, true, true);
	}

	/**
	 * The item joins both lists before its row is built, so its click index matches its slot in
	 * itemsByIndex.
	 */
	public void addActionItemWithOptions(ListItem actionItem, boolean isFocusable, boolean isClickable) {
		actionItems.add(actionItem);
		itemsByIndex.add(actionItem);
		String title = actionItem.getTitle();
		Drawable icon = actionItem.getIcon();
		View container;
		// Horizontal mode has one item layout; the vertical modes pick a tablet or phone variant.
		if (mode == 0) {
			container = inflater.inflate(R.layout.action_item_horizontal, null);
		} else if (dropdownMode) {
			container = inflater.inflate(AppUtils.isTabletScreen(context2) ? R.layout.action_item_vertical_menu_tab
					: R.layout.action_item_vertical_menu, null);
			container.setBackgroundResource(R.drawable.custom_contact_row);
		} else {
			container = inflater.inflate(AppUtils.isTabletScreen(context2) ? R.layout.action_item_vertical_tab
					: R.layout.action_item_vertical, null);
		}
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (showColorBar) {
			LinearLayout colorLayout = (LinearLayout) container.findViewById(R.id.ll_color_bar);
			if (colorLayout != null) {
				colorLayout.setVisibility(View.VISIBLE);
				// rowId holds the ARGB colour of the bar; -1 leaves it untinted.
				if (actionItem.rowId != -1) {
					colorLayout.setBackgroundColor(actionItem.rowId);
				}
			}
		}
		// Dark text for the light dropdown frame set in showAtAnchor.
		if (dropdownMode) {
			text.setTextColor(Color.BLACK);
		}
		// A missing icon or title is hidden with GONE, so a title-only item takes no space for an
		// icon.
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		// The index is itemCount before it is advanced below, so the first item reports 0, the
		// second 1, and so on.
		container.setOnClickListener(new QuickActionItemClickListener(this, itemCount, actionItem.getItemId()));
		container.setFocusable(isFocusable);
		container.setClickable(isClickable);

		// In horizontal mode a separator goes before every item but the first; insertPos is
		// advanced so that the item lands after it.
		if (mode == 0 && itemCount != 0) {
			View separator = inflater.inflate(R.layout.horiz_separator, null);
			separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			separator.setPadding(10, 0, 10, 0);
			trackLayout.addView(separator, insertPos);
			insertPos++;
		}
		// Dropdown menus get a 2 px light grey line between rows instead.
		if (mode == 1 && itemCount != 0 && dropdownMode) {
			View lineView = new View(context2);
			lineView.setBackgroundColor(Color.LTGRAY);
			lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
			trackLayout.addView(lineView, insertPos);
			insertPos++;
		}
		trackLayout.addView(container, insertPos);
		itemCount++;
		insertPos++;
	}

	/** Adds a row built by the caller; it counts as an item for the click indexes. */
	public void addCustomView(int pos, View v) {
		v.setFocusable(true);
		v.setClickable(true);
		// A null placeholder keeps itemsByIndex aligned with the click indexes that later items
		// receive.
		itemsByIndex.add(null);
		trackLayout.addView(v, insertPos);
		itemCount++;
		insertPos++;
	}

	public void addSectionTitle(String label) {
		addSectionTitle(label, true);
	}

	/** Adds a title row that is not an item; upperCase selects the section label style. */
	void addSectionTitle(String label, boolean upperCase) {
		if (label == null) {
			return;
		}
		View container = inflater.inflate(R.layout.action_title_vertical_menu, null);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		text.setText(upperCase ? label.toUpperCase() : label);
		trackLayout.addView(container, insertPos);
		insertPos++;
	}

	public void setOnActionItemClickListener(PopupItemActionListener listener) {
		actionItemClickListener = listener;
	}

	public void setOnDismissListener(CompletionCallback listener) {
		dismissListener = listener;
	}

	public void setAnimStyle(int aStyle) {
		this.animStyle = aStyle;
	}

	public String getFilePath() {
		return output;
	}

	/**
	 * Placement: the x position comes from the anchor's screen bounds and the cached content
	 * width, the y position from whichever side of the anchor has more room, and the scroller
	 * height is reduced when the content is too tall for that side.
	 */
	public void showAtAnchor(View anchor) {
		scroller.setBackgroundResource(dropdownMode ? R.drawable.dropdownframe : R.drawable.popup);
		show();
		// Cleared on each show so a dismiss-suppressing click from an earlier showing does not
		// carry over.
		suppressDismiss = false;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = rootView.getMeasuredHeight();
		if (rootWidth == 0) {
			rootWidth = rootView.getMeasuredWidth();
		}
		DisplayMetrics metrics = context2.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		int xPos;
		int arrowPos;
		// If the popup would run past the right edge, its right edge is lined up with the
		// anchor's: anchor left 800, width 100, rootWidth 400 on a 1080 px screen gives 800 - 300
		// = 500, clamped to 0 at the left.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
		} else if (anchor.getWidth() > rootWidth) {
			xPos = anchorRect.centerX() - (rootWidth / 2);
		} else {
			xPos = anchorRect.left;
		}
		// Worked out before the dropdown override below and used only to choose the animation.
		arrowPos = anchorRect.centerX() - xPos;
		if (dropdownMode || alignRight) {
			// Dropdowns and right-aligned menus end 5 px inside the anchor's right edge: anchor
			// left 800, width 100, rootWidth 400 gives 495; this value is not clamped at 0.
			xPos = anchorRect.left + anchor.getWidth() - rootWidth - 5;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// Ties go below the anchor.
		boolean onTop = dyTop > dyBottom;
		int yPos;
		if (onTop) {
			// Too tall for the space above: the popup is pinned at y 15 and the scroller is cut to
			// the space above minus the anchor height, e.g. anchor top 600 and height 100 give a
			// 500 px scroller.
			if (rootHeight > dyTop) {
				yPos = 15;
				scroller.getLayoutParams().height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor the popup starts at its bottom edge, and only the scroller is
			// shortened if the content is taller than the space left.
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				scroller.getLayoutParams().height = dyBottom;
			}
		}
		// Arrows from the layout are hidden before every show; this class does not position them.
		hideArrows();
		setPopupAnimation(screenWidth, arrowPos, onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void hideArrows() {
		if (arrowUp != null) {
			arrowUp.setVisibility(View.GONE);
		}
		if (arrowDown != null) {
			arrowDown.setVisibility(View.GONE);
		}
	}

	/**
	 * Styles 1 to 4 fix the direction; style 5 splits the screen into quarters, so on a 1080 px
	 * screen a value up to 270 picks left, below 810 centre and above that right. Any other style
	 * leaves the window's animation as it is.
	 */
	private void setPopupAnimation(int screenWidth, int requestedX, boolean onTop) {
		switch (animStyle) {
		case 1:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case 2:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
		case 3:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		case 4:
			popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;
		case 5:
			if (requestedX <= screenWidth / 4) {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (requestedX < 3 * (screenWidth / 4)) {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			break;
		}
	}

	/** Builds the player/recorder row: play-pause, seek bar with time, save and stop. */
	private LinearLayout buildMediaRow(View.OnClickListener playListener, SeekBar.OnSeekBarChangeListener seekListener,
			View.OnClickListener saveListener, View.OnClickListener stopListener, int widthDivisor) {
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.setMargins(10, 10, 10, 10);
		LinearLayout container = new LinearLayout(context2);
		container.setGravity(Gravity.CENTER_VERTICAL);

		recordIcon = new ImageView(context2);
		recordIcon.setImageResource(R.drawable.recording);
		recordRow = new LinearLayout(context2);
		recordRow.addView(recordIcon, lParams);
		recordRow.setBackgroundResource(R.drawable.custom_contact_row);
		recordRow.setOnClickListener(playListener);
		container.addView(recordRow);

		LinearLayout progressLayout = new LinearLayout(context2);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		progressBar = new SeekBar(context2);
		progressBar.setOnSeekBarChangeListener(seekListener);
		// Placeholder maximum until startPlaying sets it to the file's duration.
		progressBar.setMax(32767);
		progressBar.setIndeterminate(false);
		DisplayMetrics metrics = context2.getResources().getDisplayMetrics();
		progressLayout.addView(progressBar, new LinearLayout.LayoutParams(
				Math.min(metrics.heightPixels, metrics.widthPixels) / widthDivisor, LinearLayout.LayoutParams.WRAP_CONTENT));
		timeText = new TextView(context2);
		timeText.setText("00:00");
		timeText.setGravity(Gravity.CENTER);
		timeText.setTextColor(Color.BLACK);
		timeText.setPadding(10, 10, 10, 10);
		progressLayout.addView(timeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(progressLayout);

		saveIcon = new ImageView(context2);
		saveIcon.setImageResource(R.anim.spinning_save);
		saveRow = new LinearLayout(context2);
		saveRow.addView(saveIcon, lParams);
		saveRow.setBackgroundResource(R.drawable.custom_contact_row);
		saveRow.setOnClickListener(saveListener);
		// Save stays hidden while recording; updateRowVisibility shows it once the recording
		// stops.
		saveRow.setVisibility(View.GONE);
		container.addView(saveRow);

		ImageView stopIcon = new ImageView(context2);
		stopIcon.setImageResource(R.drawable.stopplay);
		stopRow = new LinearLayout(context2);
		stopRow.addView(stopIcon, lParams);
		stopRow.setBackgroundResource(R.drawable.custom_contact_row);
		stopRow.setOnClickListener(stopListener);
		container.addView(stopRow);
		return container;
	}

	/** Adds a recorder row and starts recording at once; save and stop report the file with id. */
	public void addRecorder(final int id) {
		try {
			recordingSaved = false;
			LinearLayout container = buildMediaRow(new PlayPauseClickListener(this), new PlayerSeekListener(this),
					new QuickActionItemClickListener(this, itemCount, id), new ItemClickStopListener(this, itemCount, id), 3);
			trackLayout.addView(container, insertPos);
			insertPos++;
			// Recording starts only after the row exists, because updateRowVisibility and
			// stopChatRecording use the row's views.
			startChatRecording();
		} catch (Exception ex) {
			Logger.log("addRecorder Error:" + ex.getMessage());
		}
	}

	/** Adds a player row for an existing recording at path and starts playing it. */
	public void addRecordingRow(final int id, String path) {
		try {
			recordingSaved = true;
			LinearLayout container = buildMediaRow(new PlayPauseClickListener(this), new PlayerSeekListener(this),
					new QuickActionItemClickListener(this, itemCount, id), new ItemClickStopListener(this, itemCount, id), 2);
			stopRow.setVisibility(View.GONE);
			trackLayout.addView(container, insertPos);
			insertPos++;
			// The path must be set before setPlayingUi, because startPlaying reads output to open
			// the file.
			output = path;
			setPlayingUi();
		} catch (Exception ex) {
			Logger.log("addRecordingRow Error:" + ex.getMessage());
		}
	}

	/**
	 * Formats as minutes and seconds: 125300 ms gives 125 s and "02:05"; 100 minutes or more show
	 * three minute digits.
	 */
	final void updateTimeText(int millis) {
		if (timeText == null) {
			return;
		}
		int seconds = millis / 1000;
		timeText.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
	}

	final void setPlayingUi() {
		try {
			// Play while recording ends the recording first, so the new file is complete before
			// the player opens it.
			if (recording) {
				// Play while recording ends the recording first, then plays it back.
				stopChatRecording();
			}
			playing = true;
			startPlaying();
			recordIcon.setImageResource(R.drawable.pause);
		} catch (Exception ex) {
			Logger.log("setPlayingUi Error:" + ex.getMessage());
		}
	}

	/**
	 * stopPlaying stores the current position in the seek bar, so the next play resumes from
	 * there.
	 */
	final void setStoppedUi() {
		try {
			playing = false;
			stopPlaying();
			recordIcon.setImageResource(R.drawable.play);
		} catch (Exception ex) {
			Logger.log("setStoppedUi Error:" + ex.getMessage());
		}
	}

	private void startChatRecording() {
		// Any running timer and recorder are stopped before a new recording opens its file.
		stopRecordTimer();
		stopRecording();
		startRecording();
		// startRecording leaves recorder null on failure; returning here keeps recording false and
		// the timer unposted.
		if (recorder == null) {
			return;
		}
		recording = true;
		recordStartTime = SystemClock.uptimeMillis();
		if (handler == null) {
			handler = new Handler();
		}
		// A zero delay runs the first timer tick as soon as the message queue allows.
		handler.postDelayed(recordThread, 0);
		updateRowVisibility();
	}

	private void stopRecordTimer() {
		// Removing the callback before dropping the handler stops the timer from posting itself
		// again.
		if (handler != null) {
			handler.removeCallbacks(recordThread);
		}
		handler = null;
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
	}

	/** Ends the recording and shows the saved state; the file at getFilePath is then complete. */
	final void stopChatRecording() {
		try {
			// Without a media row there is nothing to stop or update, so only the log line runs.
			if (recordIcon != null) {
				stopRecording();
				recording = false;
				playing = false;
				recordIcon.setImageResource(R.drawable.play);
				// The save icon was loaded from an animation resource; starting it marks the
				// finished recording.
				Drawable d = saveIcon.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
				stopRecordTimer();
				updateRowVisibility();
			}
			Logger.log("stopVCChatRecording secs:" + (SystemClock.uptimeMillis() - recordStartTime) / 1000);
		} catch (Exception ex) {
			Logger.log("stopVCChatRecording Error:" + ex.getMessage());
		}
	}

	/**
	 * While recording only stop is shown, afterwards only save; player rows (recordingSaved) are
	 * left alone.
	 */
	private void updateRowVisibility() {
		if (!recordingSaved && stopRow != null) {
			stopRow.setVisibility(recording ? View.VISIBLE : View.GONE);
			saveRow.setVisibility(recording ? View.GONE : View.VISIBLE);
		}
	}

	private void startPlaying() {
		stopPlaying();
		// A new player is created for each play, after stopPlaying has released the previous one
		// and saved its position.
		player = new MediaPlayer();
		try {
			player.setDataSource(output);
			player.prepare();
			// With the duration as maximum, the seek bar's progress is a position in milliseconds
			// that seekTo can use.
			progressBar.setMax(player.getDuration());
			player.seekTo(progressBar.getProgress());
			player.start();
		} catch (Exception e) {
			Logger.log("startPlaying prepare() failed:" + e.getMessage());
		}
	}

	/**
	 * The position is copied to the seek bar before stop and release, because the player cannot be
	 * queried afterwards.
	 */
	private void stopPlaying() {
		try {
			if (player != null) {
				if (progressBar != null) {
					progressBar.setProgress(player.getCurrentPosition());
				}
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception ex) {
			Logger.log("stopPlaying Error:" + ex.getMessage());
			player.release();
			player = null;
		}
	}

	/**
	 * Records from the microphone to a new file named from the temp folder and a UTC timestamp.
	 * The MediaRecorder calls keep the order the platform requires: source, format, output file,
	 * encoder, prepare, start.
	 */
	private void startRecording() {
		try {
			stopPlaying();
			output = AttachmentUtils.getTempFolder(context2) + "/" + AppUtils.getUtcTimestamp() + "-vc_voice" + ".3gp";
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(output);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.prepare();
			recorder.start();
		} catch (Exception ex) {
			Logger.log("startRecording Error:" + ex.getMessage());
			// On failure the half-configured recorder is released and the field set to null, which
			// startChatRecording checks.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	private void stopRecording() {
		try {
			if (recorder != null) {
				// The field is cleared before stop, so a stop that throws still leads to release
				// in the finally block and the old recorder is never reused.
				MediaRecorder r = recorder;
				recorder = null;
				try {
					r.stop();
				} finally {
					r.release();
				}
			}
		} catch (Exception ex) {
			Logger.log("stopRecording Error:" + ex.getMessage());
		}
	}

	/** Stops a running recording so that the file is complete; does nothing without a media row. */
	public void stopRecordAndSave() {
		if (recordIcon != null) {
			stopRecording();
			recording = false;
			playing = false;
			stopRecordTimer();
		}
	}

	/** Releases the player and the recorder. */
	public void clearRecording() {
		if (handler != null) {
			handler.removeCallbacks(recordThread);
			handler = null;
		}
		stopPlaying();
		stopRecording();
		recording = false;
		playing = false;
	}

	@Override
	public void onDismiss() {
		if (!suppressDismiss && dismissListener != null) {
			dismissListener.onComplete();
		}
		clearRecording();
	}
}
