/*
 * Builds and shows an anchored popup of action rows, section titles and custom views, plus an
 * optional audio row that records from the microphone or plays back a file. Rows are inserted into
 * the inflated container at insertPos, while itemCount numbers the clickable rows for their
 * listeners. showAtAnchor measures the content and places it above or below the anchor. The audio
 * row shares one Handler, the player, the recorder and the output path with the timer runnables
 * and listeners that receive this menu. Dismissing the popup stops playback and recording through
 * clearRecording.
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
 * Popup menu with action items and an optional voice recorder / player row.
 */
public class PopupMenu extends BasePopup implements PopupWindow.OnDismissListener {
	
	/**
	 * 0 selects the horizontal layouts and separators; any other value gives vertical layouts,
	 * though dropdown separator lines need exactly 1.
	 */
	private int mode;
	
    private View popupView;
    private ViewGroup popupLayout;
    private ImageView imgArrowUp;
    private ImageView imgArrowDown;
    private ScrollView scrollView;
    private LayoutInflater inflater;
    private int animStyle;
    /**
     * Counts action items, custom views and layout rows; separators, section titles and audio rows
     * are not counted. It becomes the position an item's click listener reports.
     */
    private int itemCount;
	
	PopupMenuItemCallback mActionItemClickListener;
	private CompletionCallback closeListener;

	//size of list container layout
	private int rootWidth = 0;
	
	/**
	 * Like dropdownMode, makes showAtAnchor right-align the popup with the anchor's right edge.
	 */
	public boolean discardMode = false;
	/**
	 * showArrow hides both arrows unless this is true.
	 */
	public boolean showArrows = false;
	public boolean dropdownMode = false;
	/**
	 * Only read while an item is added, so it affects items added after it is set.
	 */
	public boolean showColorBar = false;	
	
    /**
     * Shared by the recording and playback timers; stopRecordTimer, stopPlaying and clearRecording
     * set it to null, and each start creates a new one.
     */
    Handler handler;
    SeekBar playerProgressBar;
    ImageView recordIcon;
    LinearLayout recordRow;
    LinearLayout saveRow;
    LinearLayout stopRow;
    TextView startText;
    ImageView stopIcon;
    ImageView saveIcon;
    Context context2;
    /**
     * Last playback position in ms from the timer; -1 or 0 makes startPlaying rewind the seek bar
     * instead of resuming.
     */
    int lastProgress = -1;
    int maxRecordTimeSec = 30*60;
    long recStartTime = 0;
    long milliSeconds = 0;
    long timeInMilliseconds = 0;    
    MediaPlayer mPlayer = null;
    MediaRecorder mRecorder = null;
    /**
     * Starts true, so the first startChatRecording first calls stopRecording, which does nothing
     * while mRecorder is null.
     */
    boolean isReceording = true;
    boolean isPlaying = true;
    /**
     * Set by addRecordingRow; while true, updateRowVisibility leaves the stop and save buttons
     * hidden.
     */
    boolean recordingSaved = false;
    /**
     * Audio file path: given to addRecordingRow for playback, or generated by startRecording for a
     * new recording.
     */
    String output;
    /**
     * Set before an item click dismisses the popup so onDismiss skips closeListener; showAtAnchor
     * clears it.
     */
    boolean suppressDismiss;
    
    public PopupMenu(Context context, int orientation) {
    	this(context, orientation, false);
    	this.context2 = context;
    }
    
	/**
	 * Constructor
	 * 
	 * @param context  Context
	 * @param orientation 0 for horizontal, 1 for vertical
	 * @param dropdownMode use the dropdown layout for the vertical menu
	 */
	public PopupMenu(Context context, int orientation, boolean dropdownMode) {
		super(context);
		
		this.context2 = context;
		this.dropdownMode = dropdownMode;
		
        mode = orientation;
        inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // showArrows is still false here, so the else branch picks the no-arrow layout: horizontal
        // for mode 0, otherwise the dropdown or plain vertical one.
        if(showArrows) {
        	inflateLayout(mode == 0 ? R.layout.popup_horizontal : R.layout.popup_vertical);
        }
        else {
        	inflateLayout(mode == 0 ? R.layout.popup_horizontal_no_arrow : (dropdownMode ? R.layout.popup_vertical_dropdown : R.layout.popup_vertical_no_arrow));
        }
        
        // automatic animation style
        animStyle = 5;
        itemCount = 0;
	}
	
	/**
	 * Indexes actionItems, which holds only items added through the addActionItem methods; an
	 * out-of-range position throws IndexOutOfBoundsException.
	 */
	public ListItem getActionItem(int pos) {
		return actionItems.get(pos);
	}
	
	//internal variable
	private int insertPos = 0;
	public void addCustomView(int pos, View v) {
		v.setFocusable(true);
		v.setClickable(true);		
		
		// Views are inserted at insertPos, so rows appear in the order the add methods are called.
		popupLayout.addView(v, insertPos);
		itemCount++;
		insertPos++;
	}
	
	public void addLayoutRow(int pos, LinearLayout v) {
		int nIndex = itemCount;
		v.setFocusable(true);
		v.setClickable(true);		
		
		popupLayout.addView(v, insertPos);
		itemCount++;
		insertPos++;		
	}
	
	/**
	 * Builds the audio row for an existing file and starts playing it at once: a play/pause
	 * button, a seek bar with a time label, and save and stop buttons that stay hidden.
	 */
	public void addRecordingRow(final int contactId, String path) {
		try {
			// Add Record Row
			recordingSaved = true;
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(10,10,10,10);
			//container
			LinearLayout container = new LinearLayout(context2);
			container.setGravity(Gravity.CENTER_VERTICAL);
			// record row
			recordIcon = new ImageView(context2);
			recordIcon.setImageResource(R.drawable.recording);			
			recordRow = new LinearLayout(context2);
			recordRow.addView(recordIcon, lParams);
			recordRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(recordRow);
			
			recordRow.setOnClickListener(new PlayPauseButtonListener(this));
			// progress		
			LinearLayout recordLayout = new LinearLayout(context2);
			recordLayout.setOrientation(LinearLayout.VERTICAL);
			
			playerProgressBar = new SeekBar(context2);
			playerProgressBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
			// Initial maximum only; startPlaying resets it to the clip duration in ms so progress
			// equals the player position.
			playerProgressBar.setMax(32767);
			playerProgressBar.setIndeterminate(false);
			// A failure here is only logged and the row is still built.
			try {
				playerProgressBar.setThumb(null);
			}
			catch (Exception ex) { 
				Logger.log("Set Thumb Error:"+ex.getMessage());
			}
			// Seek bar width is half the shorter screen side: 1080 x 1920 pixels gives 540.
			recordLayout.addView(playerProgressBar, new LinearLayout.LayoutParams((context2.getResources().getDisplayMetrics().heightPixels < context2.getResources().getDisplayMetrics().widthPixels ? context2.getResources().getDisplayMetrics().heightPixels : context2.getResources().getDisplayMetrics().widthPixels)/2, LinearLayout.LayoutParams.WRAP_CONTENT));	
			
			startText = new TextView(context2);
			startText.setText("00:00");
			startText.setGravity(Gravity.CENTER);
			startText.setTextAppearance(context2, android.R.style.TextAppearance_Medium);
			startText.setTextColor(Color.BLACK);
			startText.setPadding(10, 10, 10, 10);
			recordLayout.addView(startText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(recordLayout);
			
			// save row
			saveIcon = new ImageView(context2);
			saveIcon.setImageResource(R.anim.spinning_save);
			saveRow = new LinearLayout(context2);
			saveRow.addView(saveIcon, lParams);
			saveRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(saveRow);
			// The save and stop buttons report the current itemCount, which this row does not
			// advance, so it equals the position the next action item will get.
			final int nIndex = itemCount;
			saveRow.setOnClickListener(new CallbackClickListener(this, nIndex, contactId));
			saveRow.setVisibility(View.GONE);
			
			// stop row
			stopIcon = new ImageView(context2);
			stopIcon.setImageResource(R.drawable.stopplay);
			stopRow = new LinearLayout(context2);
			stopRow.addView(stopIcon, lParams);
			stopRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(stopRow);
			
			stopRow.setOnClickListener(new CallbackStopClickListener(this, nIndex, contactId));
			stopRow.setVisibility(View.GONE);
			
			// add the record row
			popupLayout.addView(container, insertPos);
			insertPos++;
	
			// Must be set before setPlayingUi, because startPlaying reads it as the data source.
			output = path;
			setPlayingUi();
		}
		catch(Exception ex) {
		}
	}	
	
	public void addActionItem(ListItem actionItem) {
		addActionItemWithOptions(actionItem, true, true);
	}

	/**
	 * Inflates a row layout chosen by mode, dropdownMode and tablet size, fills icon and title,
	 * and inserts it with a separator before every item but the first.
	 */
	public void addActionItemWithOptions(ListItem actionItem, boolean isFocusable, boolean isClickable) {
		actionItems.add(actionItem);
		
		String title = actionItem.getTitle();
		Drawable icon = actionItem.getIcon();
		
		View container;
		
		if(mode == 0) {
			container = inflater.inflate(R.layout.action_item_horizontal, null);
		} else {
        	// Dropdown rows get the row background; tablet screens get the _tab layouts.
        	if(dropdownMode) {
        		if(AppUtils.isTabletScreen(context2)) {
        			container = inflater.inflate(R.layout.action_item_vertical_menu_tab, null);
        		}
        		else {
        			container = inflater.inflate(R.layout.action_item_vertical_menu, null);
        		}
        		container.setBackgroundResource(R.drawable.custom_contact_row);
        	}
        	else {
        		if(AppUtils.isTabletScreen(context2)) {
        			container = inflater.inflate(R.layout.action_item_vertical_tab, null);
        		}
        		else {
        			container = inflater.inflate(R.layout.action_item_vertical, null);
        		}
        	}
		}
		
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if(showColorBar) {
			try {
				// Layouts without ll_color_bar make this throw, which is caught, so those rows
				// have no bar.
				LinearLayout colorLayout = (LinearLayout)container.findViewById(R.id.ll_color_bar);
				colorLayout.setVisibility(View.VISIBLE);
				// rowId is used as the bar's colour; -1 leaves the layout's own background.
				if(actionItem.rowId != -1 && colorLayout != null) {
					colorLayout.setBackgroundColor(actionItem.rowId);
				}
			}
			catch (Exception e) {}
		}
		if(dropdownMode) {
			text.setTextColor(Color.BLACK);
		}
		
		// A missing icon or title hides that view, so the row shows only what remains.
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
		
		// Captured before itemCount is incremented, so the first item reports 0; the listener
		// passes it to getActionItem.
		final int nIndex = this.itemCount;
		final int nResIndex = actionItem.getItemId();
		container.setOnClickListener(new ActionItemClickListener(this, nIndex, nResIndex));

		
		container.setFocusable(isFocusable);
		container.setClickable(isClickable);
		
		// Horizontal menus put a separator before every item after the first, in its own insert
		// slot.
		if(mode == 0 && this.itemCount != 0) {
			View separator = inflater.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			separator.setLayoutParams(params);
			separator.setPadding(10, 0, 10, 0);
			popupLayout.addView(separator, this.insertPos);
			this.insertPos++;
		}
		
		// Dropdown vertical menus put a 2-pixel line between items instead.
		if(mode == 1 && this.itemCount != 0 && dropdownMode) {
			ImageView lineView = new ImageView(context2);
			lineView.setTag("lineImage");
			lineView.setBackgroundResource(R.layout.line);
	        lineView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
					2));

			popupLayout.addView(lineView, this.insertPos);
			this.insertPos++;
		}
		
		// Goes after any separator just inserted, which already took the previous slot.
		popupLayout.addView(container, this.insertPos);
		
		itemCount++;
		insertPos++;
	}
	
	public void setOnActionItemClickListener(PopupMenuItemCallback listener) {
		mActionItemClickListener = listener;
	}
	
	/**
	 * Registers this menu as the window's dismiss listener, then keeps the callback that onDismiss
	 * forwards to.
	 */
	public void setOnDismissListener(CompletionCallback listener) {
		setOnDismissListener(this);
		closeListener = listener;
	}
	
	/**
	 * Adds an upper-cased heading at insertPos without counting it in itemCount; a null label or
	 * inflate error is caught and adds nothing.
	 */
	public void addSectionTitle(String p_label) {
		try {
			String label = p_label.toUpperCase();
			View container;
			container = inflater.inflate(R.layout.action_title_vertical_menu, null);
			
			TextView text = (TextView) container.findViewById(R.id.tv_title);
			text.setText(label);
			popupLayout.addView(container, this.insertPos);
			this.insertPos++;
		}
		catch (Exception ex) {}
	}
	
	
	/**
	 * Inflate current layout
	 * @param layoutResID Resource id
	 */
	public void inflateLayout(int layoutResID) {
		
        // Later methods rely on the views found here: tracks receives the rows, scroller is
        // resized and framed in showAtAnchor, and the arrows are placed by showArrow.
        popupView =  (ViewGroup) inflater.inflate(layoutResID, null);
        
        popupLayout = (ViewGroup) popupView.findViewById(R.id.tracks);
        imgArrowDown = (ImageView) popupView.findViewById(R.id.arrow_down);
        imgArrowUp = (ImageView) popupView.findViewById(R.id.arrow_up);
        
        scrollView = (ScrollView) popupView.findViewById(R.id.scroller);
        
        popupView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popupView);
	}
	
	/**
	 * Show popup mWindow
	 */
	public void showAtAnchor(View anchor) {
		// The frame is set before measuring, so its padding is part of the measured size.
		if(dropdownMode) {
			scrollView.setBackgroundResource(R.drawable.dropdownframe);
		}
		else {
			scrollView.setBackgroundResource(R.drawable.popup);
		}
		
		show();
		// Cleared for each showing so an earlier item-click dismissal does not hide the next close
		// from closeListener.
		suppressDismiss = false;
		
		int xPos, yPos, arrowPos;
		
		int[] location 		= new int[2];
		
		anchor.getLocationOnScreen(location);
		
		Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] 
		                               + anchor.getHeight());

		//measure window
		popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int rootHeight		= popupView.getMeasuredHeight();

		// Width is measured once and kept for later showings, so rows added after the first show
		// do not change placement.
		if (rootWidth == 0) {
			rootWidth		= popupView.getMeasuredWidth();
		}

		int screenWidth 	= windowManager.getDefaultDisplay().getWidth();
		int screenHeight 	= windowManager.getDefaultDisplay().getHeight();
		
		//automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos 			= anchorRect.left - (rootWidth - anchor.getWidth());
			xPos			= (xPos < 0) ? 0 : xPos;

			arrowPos 		= anchorRect.centerX() - xPos;

		} else {
			// A wider anchor centres the popup on it; otherwise the left edges line up.
			if (anchor.getWidth() > rootWidth) {
				xPos 		= anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos 		= anchorRect.left;
			}

			arrowPos 		= anchorRect.centerX() - xPos;
		}
		
		// Overrides the above to put the right edge 5 pixels inside the anchor's: with the example
		// numbers 900 + 100 - 300 - 5 = 695.
		if(dropdownMode || this.discardMode) {
			xPos = anchorRect.left + anchor.getWidth() - rootWidth - 5;
		}
		
		int dyTop			= anchorRect.top;
		int dyBottom		= screenHeight - anchorRect.bottom;

		// The popup goes on the side with more room; ties go below.
		boolean onTop		= (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// Too tall for the space above: pin it at 15 and shrink the scroller to the space
			// above minus the anchor height.
			if (rootHeight > dyTop) {
				yPos 		= 15;
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height	= dyTop - anchor.getHeight();
			} else {
				yPos 		= anchorRect.top - rootHeight;
			}
		} else {
			yPos 			= anchorRect.bottom;

			// Below the anchor, the scroller shrinks to the space left when the content would not
			// fit.
			if (rootHeight > dyBottom) { 
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height	= dyBottom;
			}
		}
		
		// An up arrow points at the anchor when the popup is below it, a down arrow when above.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		
		this.setPopupAnimation(screenWidth, anchorRect.centerX(), onTop);
		
		// Placed in absolute screen coordinates with no gravity.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	
	/**
	 * Values 1 to 5 pick an animation in setPopupAnimation; any other value leaves the window's
	 * current animation.
	 */
	public void setAnimStyle(int aStyle) {
		this.animStyle = aStyle;
	}
	
	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor 
	 * and vice versa
	 */
	private void setPopupAnimation(int screenWidth, int requestedX, boolean onTop) {
		// Uses the up arrow's width for both directions, giving the arrow's left edge rather than
		// the anchor centre.
		int arrowPos = requestedX - (imgArrowUp.getMeasuredWidth()/2);
		
		switch (animStyle) {
			case 1: // grow from left
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				break;
				
			case 2: // grow from right
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;
				
			case 3: // grow from center
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
			
			case 4: // reflect
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;
				
			case 5: // automatic, by horizontal position
				// Splits the screen in quarters: with width 1080, up to 270 grows from the left,
				// 271 to 809 from the centre, 810 and beyond from the right.
				if (arrowPos <= screenWidth/4) {
					popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
					popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
				} else {
					popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				}
					
			break;
		}
	}
	
	/**
	 * Show arrow
	 * 
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? imgArrowUp : imgArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? imgArrowDown : imgArrowUp;
		
		final int arrowWidth = imgArrowUp.getMeasuredWidth();
		
		showArrow.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		
		// Centres the arrow on requestedX: 250 with a 30-pixel arrow gives a left margin of 235.
		param.leftMargin = requestedX - arrowWidth / 2;
		
		hideArrow.setVisibility(View.INVISIBLE);
		
		if(!showArrows) {
			showArrow.setVisibility(View.GONE);
			hideArrow.setVisibility(View.GONE);
		}
	}
	
	private List<ListItem> actionItems 	= new ArrayList<ListItem>();
	
	/**
	 * Shares the handler, player, seek bar and lastProgress with this menu; posted by startPlaying
	 * and removed by stopPlaying.
	 */
	private Runnable playThread = new PlaybackTimerRunnable(this);
	
	final void setSeekRecTime(int startTime) {
    	try {
	    	// Milliseconds to mm:ss: 125000 gives 125 s, 2 min 5 s, "02:05"; 100 minutes or more
	    	// shows three minute digits.
	    	final int seconds      = startTime / 1000;
			final int minutes      = seconds / 60;
			final int cr_seconds    = seconds % 60;
			startText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", cr_seconds));
    	}
    	catch (Exception ex){}
	}
	
	final void setPlayingUi() {
		try {
			// Through setPlaybackState this builds a new MediaPlayer from output and starts the
			// progress timer.
			isPlaying = true;
			setPlaybackState(isPlaying);
			recordIcon.setImageResource(R.drawable.pause);
		}
		catch(Exception ex) {
			Logger.log("StartNow:"+ex.getMessage());
		}		
	}
	
	final void setStoppedUi() {
		try {
			// Releases the player, stops the progress timer and drops the shared handler.
			isPlaying = false;
			setPlaybackState(isPlaying);
			recordIcon.setImageResource(R.drawable.play);
		}
		catch(Exception ex) {
			Logger.log("Stop Now:"+ex.getMessage());
		}		
	}
	
	/**
	 * Posted by startChatRecording and removed by stopRecordTimer and clearRecording.
	 */
	private Runnable recordThread = new RecordTimerRunnable(this);
	
	private void startChatRecording() {
		try {
			// Clears any running timer and resets the bar before a new recording.
			stopRecordTimer();
			
			// Stops a recorder still marked as running before a new one replaces it.
			if(isReceording == true) {
				isReceording = false;
				setRecordingState(isReceording);
			}
			// first recording
			isReceording = true;
			// Creates the output path and starts the microphone recorder.
			setRecordingState(isReceording);	
			
			// Start time used by stopChatRecording for the elapsed time.
			recStartTime = SystemClock.uptimeMillis();
			// startRecording calls stopPlaying, which sets handler to null, so the handler must be
			// created after that call.
			if(handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(recordThread, 0);
			
			// Shows the stop button and hides save while recording.
			updateRowVisibility();
		}
		catch(Exception ex) {
			Logger.log("startVCChatRecording Error:"+ex.getMessage());
		}
	}	
	
	private void stopRecordTimer() {
		try {
			Logger.log("StopUpdateThread");
			if(handler != null) {
				handler.removeCallbacks(recordThread);
			}
			// The next start creates a new Handler.
			handler = null;
			Logger.log("StopUpdateThread done");
			playerProgressBar.setProgress(0);			
		}	
		catch (Exception ex) {}
	}
	
	private void stopRecordingUi() {
		try{	
			// Only acts once an audio row exists.
			if(recordIcon != null) {
				isReceording = false;
				setRecordingState(isReceording);
				recordIcon.setImageResource(R.drawable.play);
				isPlaying = false;
	        
				// Spinner for Saving
	        	AnimationDrawable frameAnimation = (AnimationDrawable) saveIcon.getDrawable();
	        
	        	frameAnimation.start();
	        
	        	stopRecordTimer();
	        
	        	// With recording off, this hides the stop button and shows save.
	        	updateRowVisibility();
	        
			}
    	} 
    	catch(Exception ex){
    		Logger.log("StartStopRecordingThread Error:"+ex.getMessage());
    	}
	}
	
	private void updateRowVisibility() {
		try {
			// Only rows built by addRecorder change; playback rows keep both buttons hidden.
			if(recordingSaved == false) {
				if(isReceording == true) {
					stopRow.setVisibility(View.VISIBLE);
					saveRow.setVisibility(View.GONE);
				}
				else {
					stopRow.setVisibility(View.GONE);
					saveRow.setVisibility(View.VISIBLE);					
				}
			}
		}
		catch(Exception ex) {}		
	}
	
	final void stopChatRecording() {
		try{
			stopRecordingUi();
			
			// Elapsed time from recStartTime: 65400 ms gives 65 seconds; both values are only
			// logged.
			final long recTime = SystemClock.uptimeMillis() - recStartTime;
			
			final int seconds      = (int) (recTime / 1000);
			Logger.log("stopVCChatRecording rec_time:"+ recTime);
			Logger.log("stopVCChatRecording secs:"+ seconds);			
    	}
    	catch(Exception ex) {
			Logger.log("startVCChatRecording Error:"+ex.getMessage());
    	}
	}
	
    private void startPlaying() {
    	mPlayer = new MediaPlayer();
        try {
        	Logger.log("startPlaying:"+ output);
            mPlayer.setDataSource(output);
            // prepare is synchronous and blocks until the file is ready.
            mPlayer.prepare();
            mPlayer.start();
            Logger.log("startPlaying lastProgress:"+ lastProgress);
            // The bar range becomes the duration in ms, matching getCurrentPosition values.
            playerProgressBar.setMax(mPlayer.getDuration());
        	
        	// resume from the seek bar position, or start from the beginning
        	if(lastProgress <= 0) {
            	playerProgressBar.setProgress(0);
        	}
        	mPlayer.seekTo(playerProgressBar.getProgress());
        	
        	Logger.log("startPlaying 2");
        	if(handler == null) {
        		handler = new Handler();
        	}
        	handler.postDelayed(playThread, 0);
		
        } catch (Exception e) {
        	Logger.log("startPlaying prepare() failed:"+ e.getMessage());
        	// A failed start releases the player and leaves mPlayer null.
        	if(mPlayer != null) {
        		mPlayer.release();
        		mPlayer = null;
        	}
        }
    }
	
	
	
    /**
     * Does nothing to a null player; also removes the playback tick and drops the handler the
     * recording timer uses too.
     */
    private void stopPlaying() {
    	try{
		    if(mPlayer != null) {
		        mPlayer.stop();
		        mPlayer.release();
		        mPlayer = null;
		    }
		    if(handler != null) {
			    handler.removeCallbacks(playThread);
			    handler = null;
		    }
    	}
        catch(Exception ex) {
        	Logger.log("stopPlaying Error:"+ ex.getMessage());
        }
    }
    
	private void setRecordingState(boolean recState) {
		if(recState) {
			startRecording();
		}
		else {
			stopRecording();
		}
		
	}
	private void setPlaybackState(boolean playState) {
		if(playState) {
			startPlaying();
		}
		else {
			stopPlaying();
		}
	}
    
    private void startRecording() {
        try {
        	// Stops any playback before recording.
        	stopPlaying();
        	
        	Logger.log("startRecording");
        	// A new file per recording in the temp folder, named by UTC timestamp and ending in
        	// -vc_voice.3gp.
        	output = AttachmentUtils.getTempFolder(context2) +"/"+ AppUtils.getUtcTimestamp() + "-vc_voice" + ".3gp";
    		
	        mRecorder = new MediaRecorder();
	        // MediaRecorder needs this order: source, then format, then output file and encoder,
	        // then prepare and start.
	        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);        
	        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	        mRecorder.setOutputFile(output);
	        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	        
        
	        try {
		        mRecorder.prepare();
	        }
	        catch (Exception e) {
	            Logger.log("startRecording prepare() failed:"+ e.getMessage());
	        }
    	    // If prepare failed, start throws and the outer catch releases the recorder.
    	    mRecorder.start();
        }
        catch(Exception ex) {
        	Logger.log("startRecording Error:"+ ex.getMessage());
        	if(mRecorder != null) {
        		mRecorder.release();
        		mRecorder = null;
        	}
        }
    }
    
	// record
    private void stopRecording() {
    	try{
		    if(mRecorder != null) {
		    	Logger.log("stopRecording");
		        try {
		            mRecorder.stop();
		        } finally {
		            mRecorder.release();
		            mRecorder = null;
		        }
		    }
    	}
        catch(Exception ex) {
        	Logger.log("stopRecording Error:"+ ex.getMessage());
        }
    }

	/**
	 * Stops the recorder and timer without touching the row buttons or the save animation; output
	 * keeps the file path.
	 */
	public void stopRecordAndSave() {
		try {
			if(recordIcon != null) {
				isReceording = false;
				setRecordingState(isReceording);
				isPlaying = false;
				stopRecordTimer();
			}
		}
		catch(Exception ex) {
			Logger.log("StopRecordAndSave Error:"+ ex.getMessage());
		}
	}
	
	/**
	 * Like addRecordingRow but for a new recording: a smaller seek bar, a visible stop button, and
	 * recording starts as soon as the row is added.
	 */
	public void addRecorder(final int contactId) {
		try {
			Logger.log("addRecorder");
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(10,10,10,10);
			//container
			LinearLayout container = new LinearLayout(context2);
			container.setGravity(Gravity.CENTER_VERTICAL);
			// record row
			recordIcon = new ImageView(context2);
			recordIcon.setImageResource(R.drawable.recording);
			recordRow = new LinearLayout(context2);
			recordRow.addView(recordIcon, lParams);
			recordRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(recordRow);
			
			recordRow.setOnClickListener(new RecorderPlayPauseListener(this));
			// progress
			LinearLayout recordLayout = new LinearLayout(context2);
			recordLayout.setOrientation(LinearLayout.VERTICAL);
			
			playerProgressBar = new SeekBar(context2);
			playerProgressBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
			playerProgressBar.setMax(32767);
			playerProgressBar.setIndeterminate(false);
			try {
				playerProgressBar.setThumb(null);
			}
			catch (Exception ex) {
				Logger.log("Set Thumb Error:"+ex.getMessage());
			}
			DisplayMetrics metrics = context2.getResources().getDisplayMetrics();
			// A third of the shorter screen side: 1080 x 1920 gives 360 pixels.
			recordLayout.addView(playerProgressBar, new LinearLayout.LayoutParams((metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels)/3, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			startText = new TextView(context2);
			startText.setText("00:00");
			startText.setGravity(Gravity.CENTER);
			startText.setTextAppearance(context2, android.R.style.TextAppearance_Medium);
			startText.setTextColor(Color.BLACK);
			startText.setPadding(10, 10, 10, 10);
			recordLayout.addView(startText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(recordLayout);
			
			// save row
			saveIcon = new ImageView(context2);
			saveIcon.setImageResource(R.anim.spinning_save);
			saveRow = new LinearLayout(context2);
			saveRow.addView(saveIcon, lParams);
			saveRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(saveRow);
			final int nIndex = itemCount;
			saveRow.setOnClickListener(new CallbackClickListener(this, nIndex, contactId));
			saveRow.setVisibility(View.GONE);
			
			// stop row
			stopIcon = new ImageView(context2);
			stopIcon.setImageResource(R.drawable.stopplay);
			stopRow = new LinearLayout(context2);
			stopRow.addView(stopIcon, lParams);
			stopRow.setBackgroundResource(R.drawable.custom_contact_row);
			container.addView(stopRow);
			
			stopRow.setOnClickListener(new CallbackStopClickListener(this, nIndex, contactId));
			
			// add the record row and start recording
			popupLayout.addView(container, insertPos);
			// Errors inside startChatRecording are caught there, so insertPos still advances.
			startChatRecording();
			insertPos++;
		}
		catch(Exception ex) {
			Logger.log("addRecorder Error:"+ ex.getMessage());
		}
	}

	/**
	 * Path of the file being played or recorded; null until an audio row is added.
	 */
	public String getFilePath() {
		return output;
	}
	
	public void clearRecording() {
		try{
		    // Only acts while a timer handler exists; it then stops both timers, playback and the
		    // recorder.
		    if(handler != null) {
			    handler.removeCallbacks(recordThread);
		    	
		    	stopPlaying();
		        stopRecording();
				Logger.log("onDismiss, updateTimerThread is removed");
				handler = null;
		    }
    	}
    	catch(Exception e) {
    		Logger.log("ClearRecording Error:"+e.getMessage());
    	}
	}
	
	@Override
	public void onDismiss()  {
		Logger.log("QuickAction onDismiss");
		// Item clicks set suppressDismiss, so closeListener fires only for dismissals not caused
		// by an item click.
		if(!suppressDismiss && closeListener != null) {	
			Logger.log("QuickAction calling onDismiss");
			closeListener.onComplete();
		}
		
		// Every dismissal goes through clearRecording to stop audio and timers.
		clearRecording();
	}
	
}
