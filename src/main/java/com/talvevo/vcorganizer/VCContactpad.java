/*
 * Shows the contact list from a ContactDatabase, either as a flat ListView or as an
 * ExpandableListView of groups. The grouped form is used only when a group-by setting is set and
 * no search text is entered. Launch extras also let it act as a picker that returns a widget
 * contact, an attendee name or selected row ids. onCreate opens the database, reads extras and
 * stored sort, group and filter settings, builds the views in initViews and calls setupTabs, which
 * loads the contacts tab through fillData. fillData hides the list and starts a
 * RebuildNotifyThread, fillDataDirect rebuilds adapters and SQL filters, and refreshList and
 * notifyList update the existing adapter in place. Worker threads and timer tasks get
 * messageHandler, and child screens return through request codes routed in onActivityResult.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.ui.ObservableScrollView;
import com.talvevo.ui.ScrollViewListener;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements ScrollViewListener so an ObservableScrollView can report reaching its bottom, which
 * triggers a partial reload through fillData(false).
 */
public class VCContactpad extends VCOBaseActivity implements ScrollViewListener {
	/**
	 * Action ids shared by headerView.addAction, the options menu and the context menu;
	 * onMenuAction and onContextItemSelected switch on them, so a value here must stay unique
	 * among the ids those menus add.
	 */
	private static final int INSERT_ID = Menu.FIRST;
	private static final int ACTION_DELETE = 2;
	private static final int ACTION_COPY = 3;
	private static final int ACTION_FLAG_COMPLETE = 11;
	private static final int ACTION_FLAG_CLEAR = 12;
	private static final int ACTION_FLAG_SET = 13;
	private static final int ACTION_ADD_FAV = 14;
	private static final int ACTION_SMS_CONTACT = 15;
	private static final int ACTION_LOAD_PAD = 16;
	private static final int ACTION_LOAD_PADCOUNT = 17;
	private static final int ACTION_RELOAD_PADCOUNT = 18;
	private static final int EXPAND_ID = 19;
	private static final int COLLAPSE_ID = 20;
	private static final int ACTION_CATEGORIZE2 = 21;
	private static final int ACTION_EXPORT_PAD = 22;
	private static final int ACTIVITY_SETTING = 23;
	private static final int ACTION_CLEAR = 24;
	private static final int ACTION_CATEGORIZE = 25;
	private static final int REPORT_ID = 33;

	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult;
	 * ACTION_EXPORT is the code passed to AppUtils.openCategorize by exportContact.
	 */
	private static final int ACTIVITY_INSERT = 0;
	private static final int ACTIVITY_UPDATE = 1;
	private static final int ACTIVITY_DIALER = 6;
	private static final int ACTIVITY_FLAGREMIND = 10;
	private static final int ACTIVITY_QUICKSMS = 11;
	private static final int ACTIVITY_SORT = 20;
	private static final int ACTIVITY_FILTER = 21;
	private static final int ACTIVITY_GENERALSETTING = 21;
	private static final int ACTION_EXPORT = 22;
	private static final int ACTIVITY_REPORT = 23;
	/**
	 * When a request with this code comes back with anything other than RESULT_OK,
	 * onActivityResult ends this screen with result code 3.
	 */
	private static final int ACTIVITY_DUMMY = 109;

	/**
	 * The only id handled by onCreateDialog and onPrepareDialog; any other id yields a null
	 * dialog.
	 */
	private static final int DIALOG_INDEX = 0;

	/**
	 * Values stored under the "action" key of Bundles posted to messageHandler by
	 * sendMessageAction and sendFinishLoadMessage.
	 */
	private static final int LOAD_PAD_SEND_MESSAGE = 10;
	private static final int LOAD_PAD_FINISH_LOAD = 12;

	/**
	 * Extra key read by ReportShow; openReport sends the value 2 under it.
	 */
	static final String REPORT_TYPE = "TYPE";

	 ListView listView = null;
	 ExpandableListView expandableList;
	 ContactListAdapter listAdapter = null;
	
	 ContactExpandableAdapter treeAdapter;
	 boolean isResumed;	
	 /**
	  * Created in a field initializer, so it is bound to the looper of the thread that builds the
	  * activity; the threads and timer tasks given this handler post their results back there.
	  */
	 final Handler messageHandler = new ContactpadHandler(this);
	 ContactpadLicenseCallback licenseCheckerCallback = new ContactpadLicenseCallback(this);
	 private com.android.vending.licensing.f licenseChecker;
	 Handler handler = new Handler();
	 final Runnable actionHelper = new ContactpadHideIndexHintRunnable(this);
	
	/**
	 * Tagged filter string; updateCategoryBar pulls its "filter_desc" value for display, and it is
	 * passed unchanged to adapters, ContactEdit, FilterAction and executeDisplayQuery. Empty means
	 * no category filter.
	 */
	private String selectedCategoryId = "";
	/**
	 * Stays -1 unless the activity was opened for widget setup; only a value above zero switches
	 * onRecordSelected into widget mode.
	 */
	private int widgetId = -1;

	 ProgressBar searchProgress;
	 private ImageView searchIcon;
	 private ImageView overlayImage = null;
	 private TextView footerText;

	 LinearLayout listContainer;
	 /**
	  * Screen height read in onCreate and handed to both list adapters.
	  */
	 int displayHeight;
	 
	 AutoCompleteTextView searchInput;
	
	 private LinearLayout searchSetButton;
	
	 ProgressDialog progressDialog;
	
	 /**
	  * Reset to empty whenever the flat list adapter is rebuilt.
	  */
	 String lastSearch = "";
	 String sortKey = "";
	 
	 /**
	  * Recreated on every scheduleSearch; cancelled by context menu handling and onDestroy so a
	  * pending search task does not fire.
	  */
	 Timer searchTimer;
	 Timer buttonTimer;
	private String widgetIdText = "";

	public final int listType = 0;
	/**
	 * Contact API level from AppUtils, forwarded to executeDisplayQuery by jumpToIndex.
	 */
	int mode;
	/**
	 * Last tab chosen through setupTabs; 2 shortens the button timer, and 3 makes the clear-recent
	 * menu item visible.
	 */
	int tabIndex;
	
	/**
	 * Replaces any pending timer with one that runs a HideButtonTask after 2000 ms, or after 1000
	 * ms when tabIndex is 2.
	 */
	private void restartButtonTimer(){
		try {
			// The first call finds buttonTimer null and the swallowed exception covers that; a
			// cancelled java.util.Timer also refuses new tasks, so a fresh Timer is always built
			// below.
			buttonTimer.cancel();
		} catch (Exception e) {
			
		}
		try {
	        buttonTimer = new Timer();
			Long delay = 2000L;
	        if(tabIndex == 2)
	        	delay = 1000L;
		    buttonTimer.schedule(new HideButtonTask(this, messageHandler), delay);

		} catch (Exception e) {
			Logger.log("StartButtonTimer Error:" + e.getMessage());
		}
	}
	
	 boolean hasPendingSync  = false;
	
	 /**
	  * Rebuilds the header bar action list from scratch, so it must be called again when the
	  * grouped state changes to add or drop the expand and collapse actions.
	  */
	 final void buildActionMenu(){
		try {
			this.headerView.initDefaultMenu();
			
			this.headerView.addAction(INSERT_ID,R.string.menu_insert,R.drawable.add32);
			// The size action label carries the current row height setting, e.g. a stored height
			// of 2 gives the menu_size text followed by " (2)".
			String sText = this.getString(R.string.menu_size) + " (" + NetworkUtils.getRowHeight(dbHelper) + ")";
			this.headerView.addAction(ACTION_RELOAD_PADCOUNT,sText,R.drawable.fontsize32);
			this.headerView.addAction(REPORT_ID,R.string.preview_events, R.drawable.importpreview32);
			this.headerView.addAction(ACTION_LOAD_PAD,R.string.menu_syncmobile, R.drawable.import32);
					
			this.headerView.addAction(ACTION_EXPORT_PAD,R.string.menu_export, R.drawable.export32);
	        this.headerView.addAction(ACTIVITY_SETTING,R.string.settings_name, R.drawable.set32);
			
	        if(this.isGroupedView()){

	        	this.headerView.addAction(EXPAND_ID,R.string.menu_expandall,R.drawable.expandall32);
				this.headerView.addAction(COLLAPSE_ID,R.string.menu_collapseall,R.drawable.collapseall32);
			
	        }
	        
		} catch (Exception e) {
			Logger.log("BuildActionMenu Error:" + e.getMessage());

		}

	}

	LinearLayout contextMenuLayout;
	LinearLayout listButtons;
	RelativeLayout relativeMain;
	
	/**
	 * Fills the bottom multi-select bar with four items and a weighted spacer; in selectLink mode
	 * the labels become clear, save and cancel instead of delete, more and cancel. Any exception
	 * leaves the bar partly built without logging.
	 */
	private void setContextMenu() {
		try {
			Logger.log("setContextMenu selectLink: " + selectLink);

			LinearLayout.LayoutParams theParams = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			theParams.setMargins(5,20,5,20);

			LinearLayout newLayout;
			if(this.selectLink)
				newLayout = createMenuItem(this.getString(R.string.clear),R.drawable.ic_menu_clear32);
			else
				newLayout = createMenuItem(this.getString(R.string.menu_delete),R.drawable.delete24);
	
			contextMenuLayout.addView(newLayout, theParams);
			newLayout.setOnClickListener(new ActionDispatchClickListener(this));

			newLayout = createMenuItem(this.getString(R.string.categorize),R.drawable.category24);
			contextMenuLayout.addView(newLayout, theParams);
			newLayout.setOnClickListener(new ContactpadCategorizeClickListener(this));
			// INVISIBLE rather than GONE keeps the categorize slot's width, so the other items do
			// not shift in selectLink mode.
			if(this.selectLink)
				newLayout.setVisibility(View.INVISIBLE);
			
			TextView textView = new TextView(this);
			
			textView.setText(" ");
			// The spacer takes weight 1, pushing the cancel and save or more items to the right
			// end of the bar.
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, (float) 1.0 );
			
			contextMenuLayout.addView(textView,leftParams);
			
			if(this.selectLink)
				newLayout = createMenuItem(this.getString(R.string.cancel),R.drawable.ic_cancel32);
			else
				newLayout = createMenuItem(this.getString(R.string.cancel),R.drawable.ic_off_white24);

			contextMenuLayout.addView(newLayout, theParams);
			newLayout.setOnClickListener(new SelectAllClickListener(this));

			if(this.selectLink)
				newLayout = createMenuItem(this.getString(R.string.save),R.drawable.ic_save32);
			else
				newLayout = createMenuItem(this.getString(R.string.more),R.drawable.ic_menu24);

			contextMenuLayout.addView(newLayout, theParams);
			newLayout.setOnClickListener(new ContactMoreClickListener(this));

		} catch (Exception e) {
			
		}
		
	}

	private LinearLayout createMenuItem(String text, int iconId) {
		return AppUtils.createMenuItem(this, text, iconId);
	}

	/**
	 * Acts only while the multi-select bar is visible, and tells whichever adapter is active, tree
	 * or flat, to leave multi-select; isGroupedView decides which one.
	 */
	private void removeSelection(){
		if (contextMenuLayout.getVisibility() == View.VISIBLE) {
			try {
				if(isGroupedView()){
					treeAdapter.exitMultiSelect(false);
					
				}
				else{
					listAdapter.exitMultiSelect(false);
				}
			 
			} catch (Exception e) {
				
			}
			
		}
		
	}
			
		 private LinearLayout searchIndexButton;
		 private LinearLayout searchAddButton;
		 private LinearLayout searchSortButton;
		 private LinearLayout searchFlagButton;
		 private LinearLayout searchFavButton;
		 private LinearLayout searchCancelButton;
		 
		 TextView indexHint;
		 
		/**
		 * Binds every toolbar, search and list view used elsewhere in the class; it must run after
		 * setContentView and after dbHelper is opened, since the flag and favorite buttons read
		 * their state from the database here.
		 */
		private void initViews(){
			
			 // Runs first because headerView is created here and the title and action menu calls
			 // later depend on it.
			 setActivityHeader();
			
				searchProgress = (ProgressBar)findViewById(R.id.pg_search);

				searchProgress.setVisibility(View.GONE);
				
				LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_ll);
					
				contextMenuLayout = (LinearLayout)findViewById(R.id.ll_context_menu);
			
				// contextMenuLayout has to be looked up above, because setContextMenu adds its
				// items into that layout.
				this.setContextMenu();
				
				AppUtils.setMainFrameSize(this, mainLayout);
				
				floatIndexButton = (LinearLayout)this.findViewById(R.id.ll_index_button);
				floatIndexButton.setBackgroundResource(R.drawable.float_button);
				floatIndexButton.setOnClickListener(new PadIndexClickListener(this));
				
				categoryBar = (LinearLayout)findViewById(R.id.contact_list_category);
				
				selectedCategoryText = (TextView)findViewById(R.id.selected_category);
				selectedCategoryText.setTextColor(Color.WHITE);
				
				relativeMain = (RelativeLayout)findViewById(R.id.contact_rel_main);
				
		  		RelativeLayout.LayoutParams theParams2 = new RelativeLayout.LayoutParams
		  	    (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );

				// An overlay layout added over relativeMain at full size; addLogButton fills it
				// with a floating button anchored bottom right, and showContactTab empties it.
				logButtonLayout = new LinearLayout(this);
	            theParams2.addRule(RelativeLayout.ALIGN_TOP);
                theParams2.addRule(RelativeLayout.ALIGN_BOTTOM);
                theParams2.addRule(RelativeLayout.ALIGN_RIGHT);
                theParams2.addRule(RelativeLayout.ALIGN_LEFT);
				
	            relativeMain.addView(logButtonLayout, theParams2);
	            
	        	listButtons = (LinearLayout)findViewById(R.id.contact_list_buttons);
	        	listButtons.setBackgroundResource(R.drawable.button_tran);
		  				
	        	listContainer = (LinearLayout)findViewById(R.id.contact_list_tb2);
	        	listContainer.setFocusableInTouchMode(true);
	        	
				searchIndexButton = (LinearLayout)findViewById(R.id.search_contact_index_button);
				searchIndexButton.setBackgroundResource(R.drawable.main_button_center);
				searchIndexButton.setOnClickListener(new PadCategoryFilterClickListener(this));
				
				searchAddButton = (LinearLayout)findViewById(R.id.search_contact_index_add);
				searchAddButton.setBackgroundResource(R.drawable.main_button_center);
				searchAddButton.setOnClickListener(new PadAddClickListener(this));
				
				searchSortButton = (LinearLayout)findViewById(R.id.search_contact_index_sort);
				searchSortButton.setBackgroundResource(R.drawable.main_button_center);
				searchSortButton.setOnClickListener(new PadSortClickListener(this));
	
				searchFlagButton = (LinearLayout)findViewById(R.id.search_contact_index_flag);
				// setFlagButton writes the stored value back and then picks the button background,
				// so this call only syncs the UI with the saved toggle.
				this.setFlagButton(NetworkUtils.isContactFlag(dbHelper));
				searchFlagButton.setOnClickListener(new ContactpadFlagToggleClickListener(this));

				searchFavButton = (LinearLayout)findViewById(R.id.search_contact_index_fav);
				this.setFavorite(NetworkUtils.isContactFav(dbHelper));
				searchFavButton.setOnClickListener(new ContactpadFavoriteToggleClickListener(this));
				
				LinearLayout searchLayout = (LinearLayout)findViewById(R.id.contact_ll_search);
				searchLayout.setBackgroundResource(R.drawable.main_button_center);

				searchInput = (AutoCompleteTextView)findViewById(R.id.search_contact);
				searchInput.setTag("SEARCH");
				// Registering the search box means long-pressing it also reaches
				// onCreateContextMenu, which must cope with a view that is not a list row.
				registerForContextMenu(searchInput);
	
				searchInput.setOnKeyListener(new EnterKeyListener(this));

		  		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		  		// The search box colours follow the sync mode: white with dark grey text in auto
		  		// mode, black with white text otherwise.
		  		if(AppUtils.isSyncModeAuto())
		  		{
		  			searchInput.setBackgroundColor(Color.WHITE);
		  			searchInput.setTextColor(Color.DKGRAY);
		  			
		  		}
		  		else
		  		{
		  			searchInput.setBackgroundColor(Color.BLACK);
		  			searchInput.setTextColor(Color.WHITE);
		  			searchInput.setHintTextColor(Color.GRAY);
		  			
		  		}
				
				searchIcon = (ImageView)findViewById(R.id.search_contact_iv);
				
				searchLayout.setOnClickListener(new PadActionClickListener(this));
				
				searchCancelButton = (LinearLayout)findViewById(R.id.search_contact_cancel);
				searchCancelButton.setBackgroundResource(R.drawable.main_button_center);
				searchCancelButton.setOnClickListener(new ContactpadClearSearchClickListener(this));
				
				searchSetButton = (LinearLayout)findViewById(R.id.ll_set);
				searchSetButton.setBackgroundResource(R.drawable.main_button_center);

				searchSetButton.setOnClickListener(new PadScheduleAlarmsClickListener(this));
				
		}
		
		/**
		 * Clears the overlay and places one floating button whose icon and listener depend on
		 * tabType, then restarts the button timer so the button's hide timing starts again.
		 */
		final void addLogButton() {
			try {

				logButtonLayout.removeAllViews();

				LinearLayout buttonLayout = new LinearLayout(this);
				
				logButtonLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				
				LinearLayout logButton = new LinearLayout(this);
				logButton.setBackgroundResource(R.drawable.float_button);
				ImageView theImage = new ImageView(this);
				View.OnClickListener theClickListener;
				// tabType 0 gets the message icon with SetModeOneClickListener; any other tabType
				// gets the voice icon with SetModeZeroClickListener.
				if (tabType == 0){
					
					theImage.setImageResource(R.drawable.message48);
					logButton.addView(theImage);
					theClickListener = new SetModeOneClickListener(this);
					
				}
				else{
					theImage.setImageResource(R.drawable.voice48);
					logButton.addView(theImage);
					theClickListener = new SetModeZeroClickListener(this);
				}
				logButton.setOnClickListener(theClickListener);
				
				buttonLayout.addView(logButton);
				LinearLayout.LayoutParams theParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				theParams.setMargins(10,10,10,10);
				logButtonLayout.addView(buttonLayout, theParams);
				
				this.restartButtonTimer();

			} catch (Exception e) {
				Logger.log("addLogButton Error:" + e.getMessage());
			}

		}	
	
	String searchKey = "";
	
	/**
	 * Handles a tapped row in priority order: widget setup first, then attendee picking, then link
	 * picking, and otherwise opens the detail screen.
	 */
	public void onRecordSelected(long position){

		// Widget mode stores the chosen contact for this widget id, redraws the widget and returns
		// RESULT_OK with the id, replacing the RESULT_CANCELED set in onCreate.
		if(widgetId > 0)
		{
			dbHelper.setWidgetContact(position, widgetId);
			
			WidgetContact.updateContactWidget(this,  AppWidgetManager.getInstance(this), widgetId);
			
			Intent resultValue = new Intent();
			
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
			return;
		}
		if( selectAttendee){
			this.getAttendee(position);
		}
		else if(selectLink)
			finishWithRowIds(position);
		else
			openContactDetail(position);
	}

	boolean selectAttendee;
	boolean selectLink;
	/**
	 * Returns every selected row id as one string under "ROWIDS" with ITEM_TYPE 2; the position
	 * argument is not read, the ids come from the active adapter.
	 */
	final void finishWithRowIds(long position){
		Intent resultValue = new Intent();
		resultValue.putExtra("ROWIDS", this.getSelectedRowIds());
		resultValue.putExtra("ITEM_TYPE", 2);
		
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	/**
	 * Marks the contact as a favorite in the contacts table, then reloads the list so the row
	 * shows it.
	 */
	public void setFlagStatus(Long rowId) {

		try {
			dbHelper.setFavorite("contacts",rowId.longValue(),true);
			refreshList();
		} catch (Exception e) {
			Logger.log("setFlagStatus Error:" + e.getMessage());

		}

	}

	/**
	 * flagFrom is stored as the row's flag status; onContextItemSelected passes "1" for complete
	 * and "0" for clear.
	 */
	public void setFlagValue(Long rowId, String flagFrom) {

		try {
			dbHelper.setFlagStatus("contacts",rowId.longValue(),flagFrom);
			refreshList();
		} catch (Exception e) {
			Logger.log("setFlagStatus Error:" + e.getMessage());

		}

	}
	
	 /**
	  * Re-expands the groups saved by saveTreeMode, matching each saved key against every current
	  * group key; it only applies in grouped view.
	  */
	 public void restoreTreeMode(){
		if(!isGroupedView()) return;
			try {
				String strCate = dbHelper.getSetting("last_exp_categories","contacts");
				Logger.log("RestoreTreeMode lastExp:" + strCate);
	
				if(AppUtils.isNullOrEmpty(strCate)) return;
				// Keys are tab separated, e.g. a stored value of "Work\tHome" expands the groups
				// whose trimmed keys are Work and Home, and keys with no matching group are
				// skipped.
				String[] arrayCate = strCate.split("\t");
				int count = treeAdapter.getGroupCount();
				for (int jj = 0; jj < arrayCate.length; jj++ ){
					String Key = arrayCate[jj];
					if(!AppUtils.isNullOrEmpty(Key)){
						for (int ii = 0; ii < count; ii++ ){
							String groupKeyName = treeAdapter.getGroupKey(ii).trim();
							if (Key.compareTo(groupKeyName) == 0) {
								expandableList.expandGroup(ii);
								break;
							}
						}
					}
					else
					{
						// An empty key, such as the one between two adjacent tabs, expands the
						// first group instead.
						expandableList.expandGroup(0);
					}
					
				}
		   	} catch (Exception e) {
				Logger.log("RestoreTreeMode Error:" + e.getMessage());
			}
		}
	
	/**
	 * Stores the keys of all expanded groups tab separated, e.g. groups A and C open give "A\tC";
	 * with none expanded the stored value is null.
	 */
	public void saveTreeMode(){
		try {
			if(!isGroupedView())return;

			int count = treeAdapter.getGroupCount();
			String strLastExpanded = null;
			for (int ii = 0; ii < count; ii++ ){
				if(treeAdapter.isGroupExpanded(ii)){
					if (strLastExpanded == null)
						strLastExpanded = treeAdapter.getGroupKey(ii);
					else 
						strLastExpanded = strLastExpanded + "\t" + treeAdapter.getGroupKey(ii);
				}
			}
			
			dbHelper.setSetting("last_exp_categories",
					"contacts", strLastExpanded);
			Logger.log("saveTreeMode lastExp:" + strLastExpanded);

		} catch (Exception e) {
			Logger.log("saveTreeMode Error:" + e.getMessage());
		}

	}

	 /**
	  * Only tells the active adapter to redraw from the data it already holds, after leaving
	  * multi-select; refreshList is the variant that reloads data first.
	  */
	 void notifyList(){
		removeSelection();
		try {
			if(isGroupedView())
				treeAdapter.notifyDataSetChanged();	
			else
				listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}

	}
	
	boolean hideEmpty = false;
	
	/**
	 * Grouping needs both a group-by setting and an empty search, e.g. groupBy 0 with searchKey
	 * "ann" still gives the flat list.
	 */
	final boolean isGroupedView(){
		return (this.groupBy != -1 && AppUtils.isNullOrEmpty(this.searchKey));
	}
	
	boolean fromMain = false;
	
	/**
	 * Persists the flag-only toggle and then reads it back to choose the selected or normal
	 * background; fillDataDirect and jumpToIndex read the same setting as a filter.
	 */
	void setFlagButton(boolean setFlag){
		
		NetworkUtils.setContactFlag(dbHelper, setFlag);
		
		if(NetworkUtils.isContactFlag(dbHelper))
			searchFlagButton.setBackgroundResource(R.drawable.main_button_center_selected);
		else
			searchFlagButton.setBackgroundResource(R.drawable.main_button_center);
		
	}
	
	/**
	 * Same pattern as setFlagButton for the favorites-only toggle.
	 */
	void setFavorite(boolean isFav){
		
		NetworkUtils.setContactFav(dbHelper, isFav);

		if(NetworkUtils.isContactFav(dbHelper))
			searchFavButton.setBackgroundResource(R.drawable.main_button_center_selected);
		else
			searchFavButton.setBackgroundResource(R.drawable.main_button_center);
		
	}
	
	boolean tabVisible = false;

	/**
	 * tabVisible guards the work, so repeated calls after the hint is hidden do nothing.
	 */
	final void hideIndexHint(){
		if (tabVisible) {
			try {
				tabVisible = false;
				
				indexHint.setVisibility(View.INVISIBLE);
				
			} catch (Exception e) {

			}
	
		}
			
	}

	/**
	 * Slides the multi-select bar in; attendee picking never shows it.
	 */
	public void showContextMenu() {
		if (selectAttendee)
			return;
		Logger.log("ShowContextMenu");
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
		animation.reset();
		contextMenuLayout.clearAnimation();
		contextMenuLayout.startAnimation(animation);
		contextMenuLayout.setVisibility(View.VISIBLE);
	}

	public void hideContextMenu() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top);
		animation.reset();
		contextMenuLayout.clearAnimation();
		contextMenuLayout.startAnimation(animation);
		contextMenuLayout.setVisibility(View.GONE);
	}
	
	Dialog indexDialog;
	
	/**
	 * Runs before every showing of the index dialog and rebuilds its content with the current
	 * sortBy and sortKey, so the index follows the present sort.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		if (id != DIALOG_INDEX)
			return;

		LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contactIndexView = factory.inflate(R.layout.contact_index,
			(ViewGroup) dialog.findViewById(R.id.contact_index_layout_root));
	
		final GridView gridView = (GridView) contactIndexView
				.findViewById(R.id.contact_index_gridview);
		final ListView listView = (ListView) contactIndexView
				.findViewById(R.id.contact_index_listview);

		try {
			// The title count comes from the flat adapter and is left unchanged when there is
			// none.
			if(listAdapter != null)
				dialog.setTitle(this.getString(R.string.contacts) + ": " + listAdapter.getCount());
	
		} catch (Exception e) {
			
		}
		
		// sort mode 9 shows the index as a list instead of a grid
		if (sortBy == 9) {
			final ContactIndexAdapter adapter = new ContactIndexAdapter(this,dbHelper,sortBy,this.sortKey);

			listView.setAdapter(adapter);
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			listView.setOnItemClickListener(new ContactIndexItemClickListener(this,adapter,dialog));
			return;
		}
		// Every sort mode other than 9 shows the index as a grid, hiding the list view.
		final ContactIndexAdapter adapter = new ContactIndexAdapter(this,dbHelper,sortBy,this.sortKey);

		gridView.setAdapter(adapter);
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		
		gridView.setOnItemClickListener(new ContactIndexGridClickListener(this,adapter,dialog));
			
	}
											
	 int buttonMode = 0;
	 TextView titleView = null;
	 boolean autoRefresh = true;
	 boolean licensed = false;
	 int pendingCount = 0;
	 private int indexTag = 0;
				
	 String lastDelete = "";

	/**
	 * One-shot flag consumed by the next hideList call, which then returns without hiding; the
	 * export result sets it before calling fillData(false).
	 */
	boolean skipNextRefresh = false;
	
	/**
	 * The list is hidden while the activity is stopped and shown again in onRestart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	     Logger.log("onStop");
		this.hideList();
		 
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	     Logger.log("onRestart");
		this.showList();
		 
	}
	
	 /**
	  * Hides both list widgets, or only clears skipNextRefresh when that flag is set.
	  */
	 private void hideList() {
			try {
				if(this.skipNextRefresh){
					this.skipNextRefresh = false;
					return;
				}
				   Logger.log("hideList");
				if(listView!=null)
					listView.setVisibility(ListView.GONE);
				if (expandableList != null)
					expandableList.setVisibility(ExpandableListView.GONE);
			} catch (Exception e) {
				Logger.log("hideList Error:" + e.getMessage());
			}
		}

		/**
		 * Shows only the widget that matches the current view mode, leaving the other one hidden.
		 */
		private void showList() {
			try {
				   Logger.log("showList");
				if (isGroupedView())
					expandableList.setVisibility(ExpandableListView.VISIBLE);
				else
					listView.setVisibility(ListView.VISIBLE);
			} catch (Exception e) {
				Logger.log("showList Error:" + e.getMessage());
			}
		}

		/**
		 * Starts an asynchronous rebuild: captures the search text, hides the list and starts a
		 * RebuildNotifyThread with messageHandler and the recalculate flag. Exceptions are dropped
		 * without logging.
		 */
		void fillData(boolean recalculateTotal){
			
			removeSelection();
			
			try{
				
				searchKey = searchInput.getText().toString();
				
				hideList();
				
				RebuildNotifyThread rebuildThread = new RebuildNotifyThread(this, messageHandler,recalculateTotal);
				rebuildThread.start();
			}
			catch(Exception ex){
				
			}
		
		}
		
		/**
		 * Rebuilds the displayed list. With totalChanged it recreates the adapter for the current
		 * mode, otherwise it reloads the existing one through refreshList, and in both cases it
		 * ends by hiding search progress and showing the list.
		 */
		void fillDataDirect(boolean totalChanged) {
			
			Logger.log("fillDataDirect");

			try {

				updateCategoryBar();
				
				// The floating index button appears only in the flat list once the table holds at
				// least 10 records, e.g. 9 records keep it hidden.
				if( !isGroupedView() && dbHelper.getRecordCount().intValue()  >= 10 )
					floatIndexButton.setVisibility(View.VISIBLE);
				else
					floatIndexButton.setVisibility(View.GONE);

				// Search text counts only in search mode; outside it searchKey is cleared, which
				// can switch isGroupedView back to true below.
				if(searchMode == 1)
					searchKey = searchInput.getText().toString();
				else
					searchKey = "";
				
				SearchHistory.add(searchKey);

				// When totalChanged is false the title and adapters are kept and the else branch
				// just refreshes the data.
				if(totalChanged){
					String strTitle = this.getString(R.string.contact_name);
					if(selectAttendee)
						strTitle = this.getString(R.string.select_attendee);
					
					try {
						this.setActivityTitle(strTitle);
				
					} catch (Exception e) {
						setActivityTitle(strTitle);
					}
					
				listContainer.removeAllViews();

				if (isGroupedView()) {

					if(expandableList == null)
						expandableList = new ExpandableListView(this);
					
					expandableList.setGroupIndicator(null);
					// Column names are prefixed with "contacts." so the where clause fragment
					// names the table explicitly.
					String strTableName = "contacts" + ".";
					String strWhere = "";
					if (!AppUtils.isNullOrEmpty(searchKey)) {
						String strTrimmedKey = searchKey.trim();
						if (strTrimmedKey.length() > 0) {

							// single quotes are doubled so the search text stays inside the SQL literal
							String strBigSearch = " '%"
									+ strTrimmedKey.toUpperCase().replace(" ", "%").replace("'", "''") + "%'";
							// Builds a case-insensitive LIKE over first, middle, last and company
							// names; e.g. a search of "jo sm" becomes the pattern '%JO%SM%', so
							// spaces act as wildcards between words.
							strWhere = " and upper(ifnull(" + strTableName + "FirstName,'')|| ' ' || ifnull("
									+ strTableName + "MiddleName,'') || ' ' || ifnull(" + strTableName + "LastName,'') || ' ' ||  ifnull("
									+ strTableName + "CompanyName,'')) like " + strBigSearch;
							 
						}
					}
				    
					// Flag-only mode keeps rows with FlagStatus '2', and favorites-only keeps
					// favorite 'True'; both fragments start with " and ", so the adapter must
					// append them after its own conditions.
					if(NetworkUtils.isContactFlag(dbHelper))
					{
						strWhere = strWhere + " and " + strTableName + "FlagStatus='2' ";
					}

					if(NetworkUtils.isContactFav(dbHelper))
					{
						strWhere = strWhere + " and " + strTableName + "favorite='True' ";
					}
				    
					// The previous tree adapter's child lists are released before it is replaced.
					if(treeAdapter != null){
						treeAdapter.releaseChildLists();
					}
				    
					treeAdapter = new ContactExpandableAdapter(dbHelper, this,displayHeight,strWhere,this.selectedCategoryId,widgetId,sortBy,hideEmpty);
					
					// Link picking turns on selection mode, and attendee picking disables the row
					// menu, in the same way as the flat adapter below.
					treeAdapter.enterSelectionMode(selectLink);
					treeAdapter.menuDisabled = selectAttendee;
									
					expandableList.setAdapter(treeAdapter);
					
					LinearLayout.LayoutParams theParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, (float) 1.0 );
					
					listContainer.addView(expandableList,theParams);
					
					expandableList.setDivider(null);
					expandableList.setDividerHeight(0);
					expandableList.setCacheColorHint(Color.TRANSPARENT);
					
					// Expansion is restored only after the new adapter is attached, since
					// expandGroup works through the list's current adapter.
					this.restoreTreeMode();
					expandableList.setOnScrollListener(new CategoryHintScrollListener(this));

				} else {
					Logger.log("Setting Adapter strSearchKey:" + searchKey);
					if(listView == null)
						listView = new ListView(this);
				
					listContainer.removeAllViews();
					lastSearch = "";
					
					listContainer.addView(listView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					
					listView.setDivider(null);
					listView.setDividerHeight(0);
					listView.setCacheColorHint(Color.TRANSPARENT);

					listView.setOnScrollListener(new SeparatorHintScrollListener(this));
					try {
						if(Logger.isEnabled())
							Logger.log("fillDirect Record Count:" + dbHelper.getRecordCount());
		
					} catch (Exception e) {
						
					}
					
						// The flat adapter gets the search key directly and applies it itself,
						// unlike the tree adapter, which receives a prepared where clause.
						listAdapter = new ContactListAdapter(this,dbHelper,sortBy,widgetId,sortKey,displayHeight,searchKey);
					  
						listAdapter.enableMultiSelect(selectLink);
						listAdapter.menuDisabled = selectAttendee;
					
						listView.setAdapter(listAdapter);
					
				}
				}
				else{
					// Keeps the current adapter and requeries it.
					refreshList();
				}

			} catch (Exception e) {
				Logger.log("fillData Error:" + e.getMessage());
			}
			
			this.hideSearchProgress();
			
				this.showList();

	}

	/**
	 * Loads the contact and collects candidate attendee strings: the full name, each email as
	 * "name (email)" or the bare email when there is no name, and each email display name.
	 * Duplicates and empty values are skipped.
	 */
	private void getAttendee(long rowid) {
		
		try {
			ContactData contactData = new ContactData();
			
			dbHelper.moveToItem("contacts",rowid);
			
			dbHelper.readContactData(contactData,false);
			ArrayList<String> arrays = new ArrayList<String>();
			String strFullName = AppUtils.formatFullName(this.sortBy, 
        			contactData.firstName, 
        			contactData.middleName, 
        			contactData.lastName, 
        			contactData.company);
			   
			// A null formatted name is treated as empty, so the email entries fall back to bare
			// addresses.
			if(strFullName == null) strFullName = "";
			
			if(strFullName.length() > 0)
    			arrays.add(strFullName);
			
			if(!AppUtils.isNullOrEmpty(contactData.email1Address))
				this.addUniqueItem(arrays, strFullName.length() == 0?contactData.email1Address:strFullName + " (" + contactData.email1Address + ")");
			if(!AppUtils.isNullOrEmpty(contactData.email2Address))
				this.addUniqueItem(arrays,strFullName.length() == 0?contactData.email2Address:strFullName + " (" + contactData.email2Address + ")");
			if(!AppUtils.isNullOrEmpty(contactData.email3Address))
				this.addUniqueItem(arrays,strFullName.length() == 0?contactData.email3Address:strFullName + " (" + contactData.email3Address + ")");
			
			if(!AppUtils.isNullOrEmpty(contactData.email1DisplayName))
				this.addUniqueItem(arrays,contactData.email1DisplayName);
			if(!AppUtils.isNullOrEmpty(contactData.email2DisplayName))
				this.addUniqueItem(arrays,contactData.email2DisplayName);
			if(!AppUtils.isNullOrEmpty(contactData.email3DisplayName))
				this.addUniqueItem(arrays,contactData.email3DisplayName);
			
			// A single candidate finishes at once; e.g. a contact with no name and one email E
			// yields ["E"], while a named contact with one email gives two entries and a choice
			// dialog.
			if(arrays.size() == 1)
				this.finishWithName(arrays.get(0));
			else
				this.showAttendeeChoices(arrays);

		} catch (Exception e) {
			Logger.log("GetAttendee Error:" + e.getMessage());

		}
	
	}

	/**
	 * Copies the candidates into an array because AlertDialog.Builder.setItems takes a String
	 * array; the listener receives the same array to resolve the tapped index.
	 */
	private void showAttendeeChoices(ArrayList<String> a) {

		String[] items = new String[a.size()];
		for (int ii = 0; ii < a.size(); ii++) {
			items[ii] = a.get(ii);
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(items, new ContactpadItemClickListener(this,items));
		AlertDialog d = b.create();
		d.show();
	}

	/**
	 * Returns the chosen attendee string under "name" with RESULT_OK and closes the screen.
	 */
	void finishWithName(String name) {
		Intent resultValue = new Intent();
		resultValue.putExtra("name", name);
		setResult(RESULT_OK, resultValue);
		finish();

	}

	/**
	 * Appends item only if it is non-empty and no exact, case-sensitive match is already present.
	 */
	private void addUniqueItem(ArrayList<String> items, String item) {
		try {
			if (AppUtils.isNullOrEmpty(item))
				return;
			int count = items.size();
			for (int ii = 0; ii < count; ii++) {// If its in there just return
				if (item.compareTo(items.get(ii)) == 0)
					return;
			}
			items.add(item);
		} catch (Exception e) {
			
		}
		
	}
	
	private int sortBy = 0;
	/**
	 * -1 means no grouping; any other value lets isGroupedView choose the tree.
	 */
	int groupBy = -1;
	
	/**
	 * Reloads sort, group and hide-empty values from stored settings; setupTabs calls it before
	 * showing the contacts tab.
	 */
	private void loadDetailProps(){
		
		Logger.log("getDetailProp");
		
    	this.sortBy = NetworkUtils.getContactsSortBy(dbHelper);
    	this.groupBy = NetworkUtils.getContactsGroupBy(dbHelper);

    	this.hideEmpty = NetworkUtils.isHideEmptyContacts(dbHelper);
		
		Logger.log("getDetailProp:" + sortBy);
		Logger.log("groupByCategory:" + groupBy);
		Logger.log("hideEmptyCategory:" + hideEmpty);
		
	}
	
	/**
	 * Shows the log panel and attaches a new ListView with a ContactCallLogAdapter for the current
	 * tabType, closing the previous log adapter first.
	 */
	final void showLogTab(){
		
		LinearLayout layoutLog = (LinearLayout)this
		.findViewById(R.id.contact_list_log);
		LinearLayout layoutFavorites = (LinearLayout)this
		.findViewById(R.id.contact_list_favorites);
		
		LinearLayout layoutContacts = (LinearLayout)this
		.findViewById(R.id.contact_list_contacts);

		layoutLog.setVisibility(View.VISIBLE);
		layoutFavorites.setVisibility(View.GONE);
		layoutContacts.setVisibility(View.GONE);

		layoutLog.removeAllViews();
		ListView listView = new ListView(this);
		
		layoutLog.addView(listView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);

		if (this.logAdapter != null){
			this.logAdapter.close();
		}
		
		this.logAdapter = new ContactCallLogAdapter(this, tabType, null);
		listView.setAdapter(logAdapter);
		
	}
	
	/**
	 * The same LoadPadDialogListener receives both the yes and the no button, so it must tell them
	 * apart by the button value.
	 */
	private void confirmImport() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final LoadPadDialogListener okListener = new LoadPadDialogListener(
				this);
		alert.setMessage(R.string.import_contacts).setPositiveButton(
				R.string.yes, okListener).setNegativeButton(R.string.no,
				okListener).show();
	}
	
	/**
	 * Opens a horizontal progress dialog and starts an InvalidContactCountThread reporting through
	 * messageHandler.
	 */
	private void showImportProgress() {
		   progressDialog = new ProgressDialog(this);
		   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(this.getString(R.string.loading)+ "...");
			progressDialog.show();
		   InvalidContactCountThread thread = new InvalidContactCountThread(this, messageHandler);
		   thread.start();
	}
	
	/**
	 * Posts a message whose "action" is LOAD_PAD_FINISH_LOAD; because sendMessage may be called
	 * from any thread, workers can use this to reach messageHandler.
	 */
	final void sendFinishLoadMessage(){
		final Message msgFinishLoad = messageHandler.obtainMessage();
		final Bundle bundle2 = new Bundle();
		bundle2.putInt("action", LOAD_PAD_FINISH_LOAD);
		msgFinishLoad.setData(bundle2);
		messageHandler.sendMessage(msgFinishLoad);
				  
	}
	
	/**
	 * Switches row height between two values, e.g. 1 becomes 2 and 2 becomes 1; any stored value
	 * other than 1 also becomes 1. The full rebuild makes the adapters pick it up.
	 */
	private void toggleFontSize(){
		
		int rowHeight = NetworkUtils.getRowHeight(dbHelper);
		
		if(rowHeight == 1)
			rowHeight = 2;
		else
			rowHeight = 1;
	
		NetworkUtils.setRowHeight(dbHelper, rowHeight);

		this.fillData(true);
		
	}
	
	 private LinearLayout categoryBar;
	 private TextView selectedCategoryText;
	/**
	 * Shows the category bar only when a category filter is set and no search text is entered; the
	 * label is the "filter_desc" value extracted from selectedCategoryId.
	 */
	private void updateCategoryBar(){
		try {
			
			if(AppUtils.isNullOrEmpty(selectedCategoryId) || !AppUtils.isNullOrEmpty(searchKey)){
				categoryBar.setVisibility(View.GONE);
				return;
			}
			categoryBar.setVisibility(View.VISIBLE);
			String categoryName = AppUtils.extractVcTagValue(selectedCategoryId, "filter_desc");

			selectedCategoryText.setText(categoryName);
	
		} catch (Exception e) {
			Logger.log("setCategoryBar Error:" + e.getMessage());

		}
	}
	
	/**
	 * Chooses the log content and floating button: 0 with tab 2, 1 with tab 3.
	 */
	int tabType = 0;
    /**
     * Shows only the contacts panel, clears the floating button overlay and rebuilds the list.
     */
    private void showContactTab(){
		
		LinearLayout layoutLog = (LinearLayout)this
		.findViewById(R.id.contact_list_log);
		LinearLayout layoutFavorites = (LinearLayout)this
		.findViewById(R.id.contact_list_favorites);
		
		LinearLayout layoutContacts = (LinearLayout)this
		.findViewById(R.id.contact_list_contacts);

		layoutLog.setVisibility(View.GONE);
		layoutFavorites.setVisibility(View.GONE);
		layoutContacts.setVisibility(View.VISIBLE);
		logButtonLayout.removeAllViews();
		reloadData();
    
    }
    
    final void reloadData(){
    	
    	this.fillData(true);
		
	}
    
    int searchMode = 0;
    /**
     * Swaps the toolbar between the button row and the search box; searchMode set here decides
     * whether fillDataDirect uses the typed text.
     */
    void enterSearchMode(boolean bSearchMode){
    	try {
			if(bSearchMode)
			{
				searchIndexButton.setVisibility(View.GONE);
				searchSortButton.setVisibility(View.GONE);
				searchAddButton.setVisibility(View.GONE);
				searchFlagButton.setVisibility(View.GONE);
				searchFavButton.setVisibility(View.GONE);
				
				searchCancelButton.setVisibility(View.VISIBLE);
				
				searchSetButton.setVisibility(View.VISIBLE);
				
				this.searchMode = 1;

				searchInput.setVisibility(View.VISIBLE);
				searchInput.requestFocusFromTouch();

				AppUtils.showKeyboard(this,searchInput);
				
				SearchHistory.fillAdapter(this, searchInput);
				
			}
			else
			{
				searchMode = 0;
				
				searchIndexButton.setVisibility(View.VISIBLE);
				searchSortButton.setVisibility(View.VISIBLE);
				searchAddButton.setVisibility(View.VISIBLE);
				searchFlagButton.setVisibility(View.VISIBLE);
				searchFavButton.setVisibility(View.VISIBLE);

				searchCancelButton.setVisibility(View.GONE);
				searchSetButton.setVisibility(View.GONE);

				searchInput.setVisibility(View.GONE);
				searchIndexButton.requestFocusFromTouch();
			
			}
		} catch (Exception e) {
			Logger.log("EnterSearchMode Error:" + e.getMessage());

		}
    }
    
    LinearLayout logButtonLayout;
    
    /**
     * Unlike notifyList, this reloads data first: the tree adapter reloads itself, while the flat
     * list requeries dbHelper's cursor before notifying.
     */
    void refreshList(){
    	try {
    		removeSelection();
    				
			if(isGroupedView()){
				treeAdapter.reload();

				treeAdapter.notifyDataSetChanged();	
				
			}
			else{

				dbHelper.requery();
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.log("RefreshList Error:" + e.getMessage());
		}
    	
	}

	ContactCallLogAdapter logAdapter = null;
	
	/**
	 * Builds a four-tab strip and shows the content of the chosen tab. An index above zero is
	 * remembered in tabIndex and stored as the last tab.
	 */
	void setupTabs(int index){
		
		if(index > 0)
			tabIndex = index;
		
		LinearLayout tabMainLayout = (LinearLayout)this
		.findViewById(R.id.contact_list_tab);
		
		// Without WidgetHelper support the strip is hidden and the contacts list is shown
		// directly, whatever index was requested.
		if (!WidgetHelper.isAvailable((Context) this)) {
			tabMainLayout.setVisibility(View.GONE);
			logButtonLayout.setVisibility(View.VISIBLE);

			loadDetailProps();
			showContactTab();

			return;
		}
		
		// Index 0 opens the system dialer and leaves the tabs as they were.
		if (index == 0) {
			Intent dialer = new Intent(Intent.ACTION_DIAL);
			startActivityForResult(dialer, ACTIVITY_DIALER);
			return;
		} 
		
		tabMainLayout.removeAllViews();
		tabMainLayout.setBackgroundColor(Color.DKGRAY);
		// The last tab is stored before the widget or link override below, so that override does
		// not change the saved tab.
		if(index > 0)
			NetworkUtils.setLastContactTab(dbHelper, index);	
		LinearLayout newLayout;

		// Widget setup and link picking force the contacts tab and hide the strip.
		if(widgetId > 0 || selectLink){
			
			tabMainLayout.setVisibility(View.GONE);
			
			index = 1;
			
		}
		
		LayoutInflater mInflater = (LayoutInflater)getSystemService
	      (Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout.LayoutParams theParams = new LinearLayout.LayoutParams
		(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0 );
		
		newLayout = (LinearLayout)mInflater.inflate(R.layout.contact_tab, null );
		ImageView img = ((ImageView)newLayout.findViewById(R.id.img_photo));

		LinearLayout listBar = ((LinearLayout)newLayout.findViewById(R.id.ll_bar));
		img.setImageResource(R.drawable.contact_dial);
		listBar.setVisibility(View.INVISIBLE);
		
		View.OnClickListener tabClickListener = new ContactpadModeClickListener(this);

		newLayout.setOnClickListener(tabClickListener);

		tabMainLayout.addView(newLayout, theParams);
		
		newLayout = (LinearLayout)mInflater.inflate(R.layout.contact_tab, null );
		img = ((ImageView)newLayout.findViewById(R.id.img_photo));

		listBar = ((LinearLayout)newLayout.findViewById(R.id.ll_bar));
		img.setImageResource(R.drawable.contact_people);
		
		// Only the matching tab's bar is visible; index 1 loads the contacts list, while 2 and 3
		// set tabType and show the log panel.
		if(index == 1){
			listBar.setVisibility(View.VISIBLE);
			
			logButtonLayout.setVisibility(View.VISIBLE);

			loadDetailProps();
			showContactTab();
			
		}
		else
		{
			listBar.setVisibility(View.INVISIBLE);
			
		}

		tabClickListener = new ContactpadModeOneClickListener(this);

		newLayout.setOnClickListener(tabClickListener);

		tabMainLayout.addView(newLayout, theParams);
		
		newLayout = (LinearLayout)mInflater.inflate(R.layout.contact_tab, null );
		img = ((ImageView)newLayout.findViewById(R.id.img_photo));

		listBar = ((LinearLayout)newLayout.findViewById(R.id.ll_bar));
		img.setImageResource(R.drawable.contact_call);
		
		if(index == 2){
			listBar.setVisibility(View.VISIBLE);
			logButtonLayout.setVisibility(View.VISIBLE);
			tabType = 0;
			this.showLogTab();
		}
		else
		{
			listBar.setVisibility(View.INVISIBLE);
			
		}

		tabClickListener = new ContactpadModeTwoClickListener(this);

		newLayout.setOnClickListener(tabClickListener);

		tabMainLayout.addView(newLayout, theParams);
		
		newLayout = (LinearLayout)mInflater.inflate(R.layout.contact_tab, null );
		img = ((ImageView)newLayout.findViewById(R.id.img_photo));

		listBar = ((LinearLayout)newLayout.findViewById(R.id.ll_bar));
		img.setImageResource(R.drawable.contact_msg);
		
		if(index == 3){
			listBar.setVisibility(View.VISIBLE);
			logButtonLayout.setVisibility(View.VISIBLE);
			tabType = 1;
			this.showLogTab();
		}
		else
		{
			listBar.setVisibility(View.INVISIBLE);
			
		}

		tabClickListener = new ContactpadModeThreeClickListener(this);

		newLayout.setOnClickListener(tabClickListener);

		tabMainLayout.addView(newLayout, theParams);
		
	}
	
	 /**
	  * Swaps the search icon for the spinner and hides the soft keyboard; hideSearchProgress
	  * reverses the swap at the end of fillDataDirect.
	  */
	 public void showSearchProgress(){
		 try {
	    	 searchProgress.setVisibility(View.VISIBLE);
	    	 searchIcon.setVisibility(View.GONE);
			 AppUtils.hideKeyboard(this,searchInput);
			    
		 } catch (Exception e) {
			
		}
	     
	   }
	   
	    public void hideSearchProgress(){
	    	try {
	    		searchProgress.setVisibility(View.GONE);
	    		searchIcon.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		
			}
	     
	   }
	
	 /**
	  * With text present this waits the long delay below, since it passes doSearch false.
	  */
	 final void searchNow(){
		 	scheduleSearch(false);
	   }
	 
	 /**
	  * Replaces any pending search with a DropDownDismissTask. Non-empty text without doSearch
	  * waits 3000 ms and passes false, e.g. typing "ann"; otherwise it runs after 50 ms carrying
	  * doSearch.
	  */
	 void scheduleSearch(boolean doSearch){
		 try {
				// The first call finds searchTimer null, and the swallowed exception covers that
				// case.
				searchTimer.cancel();
			} catch (Exception e) {
				
			}
		 
		 this.searchTimer = new Timer();
		 String strSearch = this.searchInput.getText().toString();

		 if(!AppUtils.isNullOrEmpty(strSearch) && !doSearch)
		 {
			 this.searchTimer.schedule(new DropDownDismissTask(this, messageHandler,false), 3000L);
			 return;
		 }
		 this.searchTimer.schedule(new DropDownDismissTask(this, messageHandler,doSearch), 50L);
	     
	   }

	 /**
	  * Asks for the password only when the contacts login setting is on.
	  */
	 private void promptPassword(){
		   if(NetworkUtils.isContactsLogin(dbHelper))
			     AppUtils.startPasswordLogin(this, dbHelper);
	 }

		private ActionBarHelper headerView;

			/**
			 * Builds the header bar at the display's width and height, then attaches the menu and
			 * item callbacks and a listener on the left button.
			 */
			private void setActivityHeader(){
				
				headerView = new ActionBarHelper();
				LinearLayout activityLayout = (LinearLayout)findViewById(R.id.ll_activity_header);

				Display display = getWindowManager().getDefaultDisplay(); 
				int width = display.getWidth();  // deprecated
				int height = display.getHeight(); 
				
				activityLayout.addView(headerView.createBar(this,R.drawable.contacts, getString(R.string.contact_name), width,height,true));
				
				headerView.setMenuListener(new PadRefreshCallback(this));
				headerView.setItemListener(new PadSelectionCallback(this));
				
				try {
					View theView = headerView.getLeftButton();
										
					theView.setOnClickListener(new ContactpadFinishClickListener(this));

				} catch (Exception e) {
					Logger.log("setActivityHeader SetBack Error:" + e.getMessage());

				}

			}

			/**
			 * Link picking always shows the select-contact title, whatever title is passed.
			 */
			private void setActivityTitle(String title) {
				Logger.log("setActivityTitle selectLink:" + selectLink);
				if (selectLink) {
					headerView.setTitle(getString(R.string.select_contact));
					return;
				}
				headerView.setTitle(title);
			}
	 
	 /**
	  * Same pattern as showImportProgress, but starts a ContactLoadThread.
	  */
	 final void showLoadingProgress() {
		   progressDialog = new ProgressDialog(this);
		   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(this.getString(R.string.loading)+ "...");
			progressDialog.show();
		   ContactLoadThread thread = new ContactLoadThread(this, messageHandler);
		   thread.start();
	}

	private void confirmClearHistory() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		final ClearContactsDialogListener okListener = new ClearContactsDialogListener(
				this);
		alert.setMessage(this.getString(R.string.clear_history) + " ?").setPositiveButton(R.string.yes,
				okListener).setNegativeButton(R.string.no, okListener).show();
}

	private void confirmDeleteContact() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		final ContactpadDeleteConfirmListener okListener = new ContactpadDeleteConfirmListener(
				this);
		alert.setMessage(this.getString(R.string.delete_contact) + "?").setPositiveButton(R.string.yes,
				okListener).setNegativeButton(R.string.no, okListener).show();
	}

	/**
	 * A count of zero shows a message and asks nothing; otherwise the prompt starts with the
	 * count, e.g. "3 " followed by the contact_no_info_delete text.
	 */
	void confirmDeleteInvalid( final int invalidCount) {
		
		if(invalidCount == 0){
			this.showMessage("Delete Invalid Contacts","There is no invalid contacts need to be deleted.");
			 return;
		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		final ContactpadInvalidDeleteConfirmListener okListener = new ContactpadInvalidDeleteConfirmListener(
				this);
		alert.setMessage(invalidCount + " "  + this.getString(R.string.contact_no_info_delete)).setPositiveButton(R.string.yes,
				okListener).setNegativeButton(R.string.no, okListener).show();
}

	/**
	 * deleteAll only chooses the message text; the listener gets the same flag and acts on the
	 * answer.
	 */
	private void confirmExport(final boolean deleteAll) {
		
		final AlertDialog.Builder theBuilder;
		
		final LoadCategoryDialogListener okListener = new LoadCategoryDialogListener(
				this, deleteAll);
		
		try {
			theBuilder = new AlertDialog.Builder(this);
			if(deleteAll)
				theBuilder.setMessage(R.string.export_contact_with_delete).setPositiveButton(
					R.string.yes, okListener).setNegativeButton(R.string.no,
					okListener).show();
			else
				theBuilder.setMessage(R.string.export_contact).setPositiveButton(
					R.string.yes, okListener).setNegativeButton(R.string.no,
					okListener).show();
		} catch (Exception e) {
			
		}

	}

	void jumpToIndex(String indexKey) {
		// The display query is skipped only in grouped view when the key is empty.
		if (!isGroupedView() || !AppUtils.isNullOrEmpty(indexKey)) {
			// The query uses the current sort, category filter, sortKey and the flag and favorite
			// toggles, plus selectMobile and mode.
			ContactViewBuilder.executeDisplayQuery(dbHelper, false, sortBy, selectedCategoryId, indexKey, sortKey,
					NetworkUtils.isContactFlag(dbHelper), NetworkUtils.isContactFav(dbHelper), selectMobile, mode);
		}
	}
	
	/**
	 * Sends the current sort, group and hide-empty values; the ACTIVITY_SORT branch of
	 * onActivityResult stores what comes back.
	 */
	final void openSortScreen(){
	  	 
		try {
			
			   Logger.log("currentSortBy:" + sortBy);
			
			   Logger.log("groupByCategory:" + groupBy);
				Logger.log("hideEmptyCategory:" + this.hideEmpty);
		        Intent i = new Intent(this, SortAction.class);
		        
		        i.putExtra("TableName", "contacts");
		        
		        i.putExtra("SortBy", sortBy);
		        i.putExtra("GroupBy", groupBy);
		        i.putExtra("HideEmpty", hideEmpty);
		        
		        startActivityForResult(i, ACTIVITY_SORT);
				
			} catch (Exception e) {
				Logger.log("OpenTaskAction Error:" + e.getMessage());
			}
	  	 
	 }

	/**
	 * Sends the current filter string; a different one returned with RESULT_OK is saved and
	 * triggers a full rebuild.
	 */
	final void openCategoryFilter() {
		Intent i = new Intent(this, FilterAction.class);
		i.putExtra("ACTION", 0);
		i.putExtra("TABLENAME", "contacts");
		i.putExtra("FILTER", selectedCategoryId);
		startActivityForResult(i, ACTIVITY_FILTER);
	}
	
	/**
	 * One dispatcher for header bar actions and options menu picks; it returns false for ids it
	 * does not handle so the caller can fall back.
	 */
	boolean onMenuAction(final int featureId) {
		switch (featureId) {
		
		case EXPAND_ID:
			expandAll();
			
			return true;
		case COLLAPSE_ID:
			collapseAll();

			return true;
			
		case INSERT_ID:
			
			this.createContact();
			return true;
				
		case ACTION_RELOAD_PADCOUNT:
			this.toggleFontSize();
			
			return true;
			
		case REPORT_ID:
			this.openReport();
			return true;
		case ACTION_LOAD_PAD:
			this.confirmImport();

			return true;
		
		case ACTION_LOAD_PADCOUNT:
			this.showImportProgress();

			return true;
			
		case ACTION_EXPORT_PAD:

			this.showExportModes();
			
			return true;
			
			case ACTIVITY_SETTING:
				this.openSyncSettings();
				return true;
				
			case ACTION_CLEAR:
				this.confirmClearHistory();
				
				return true;

		}
		
		return false;

	}

	/**
	 * Only acts in grouped view, since treeAdapter and expandableList are used only there.
	 */
	void expandAll() {
		try {
			if (!isGroupedView())
				return;
			int count = treeAdapter.getGroupCount();
			for (int ii = 0; ii < count; ii++) {
				expandableList.expandGroup(ii);
			}
		} catch (Exception e) {
			Logger.log("ExpandAll Error:" + e.getMessage());
		}
	}

	void collapseAll() {
		try {
			if (!isGroupedView())
				return;
			int count = treeAdapter.getGroupCount();
			for (int ii = 0; ii < count; ii++) {
				expandableList.collapseGroup(ii);
			}
		} catch (Exception e) {
			Logger.log("CollapseAll Error:" + e.getMessage());
		}
	}

	/**
	 * Return selected item rowIds as string
	 */
	private String getSelectedRowIds() {
		// The active adapter follows isGroupedView, so the selection is read from the list the
		// user sees.
		String rowIds;
		if (isGroupedView()) {
			rowIds = treeAdapter.getSelectedIdsString();
		} else {
			rowIds = listAdapter.getSelectedIdsString();
		}
		return rowIds;
	}
	 	 
	/**
	 * Applies the slide transition only on API levels above Eclair.
	 */
	final void applySlideTransition() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR){
				WidgetHelper.applySlideRightTransition(this);
		}
	}
	
	/**
	 * Offers two export modes; ViewModeDialogClickListener receives the tapped index.
	 */
	private void showExportModes() {
		final String[] modes = new String[] {
				getString(R.string.export_contact),
				getString(R.string.export_contact_with_delete)
				};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.export_mode);
		builder.setItems(modes, new ViewModeDialogClickListener(this));
		builder.setNegativeButton(R.string.cancel,
				new ContactpadDialogClickListener(this));
		final AlertDialog dialog = builder.create();
		dialog.show();
	
	}

	/**
	 * Posts LOAD_PAD_SEND_MESSAGE with the number under "message", handing the send to
	 * messageHandler.
	 */
	void sendMessageAction(final String number) {
		final Message msgFinishLoad = messageHandler.obtainMessage();
		final Bundle bundle2 = new Bundle();
		bundle2.putInt("action", LOAD_PAD_SEND_MESSAGE);
		bundle2.putString("message", number);
		msgFinishLoad.setData(bundle2);
		messageHandler.sendMessage(msgFinishLoad);

	}
	
	protected void showMessage(final String title, final String message) {
		AppUtils.showMessageDialog((Context) this, title, message);
	}
	
	private void openReport() {
		
		Intent i = new Intent(this, ReportShow.class);
		i.putExtra(REPORT_TYPE, 2);

		startActivityForResult(i, ACTIVITY_REPORT);

	}
	
	private void openSyncSettings() {
	
		final Intent i = new Intent(this, SettingsSync.class);
		startActivityForResult(i, ACTIVITY_GENERALSETTING);
		
	}
	
	 LinearLayout floatIndexButton;
	 
	 /**
	  * New contacts start in the current filter category; the result comes back as
	  * ACTIVITY_INSERT.
	  */
	 final void createContact() {
		   Intent theIntent = new Intent(this, ContactEdit.class);
		   
		   theIntent.putExtra("ACTION", "CREATE");
		   theIntent.putExtra("CATEGORY", this.selectedCategoryId);
		   
		   startActivityForResult(theIntent, ACTIVITY_INSERT);

	}

	/**
	 * Deletes the row through dbHelper with a fresh DeleteStatus, then refreshes the list.
	 */
	final void deleteContact(long rowId) {
		Long.toString(rowId);
		try {
			DeleteStatus status = new DeleteStatus();
			dbHelper.deleteRow("contacts", rowId, false, status);
			refreshList();
		} catch (Exception e) {
			Logger.log("DeleteRowFromTable Error: " + e.getMessage());
		}
	}
	
	/**
	 * Negative ids are ignored; the categorize screen returns under ACTION_EXPORT, whose RESULT_OK
	 * triggers a partial reload.
	 */
	public void exportContact(long rowid)
	{
		if(rowid >= 0)
			AppUtils.openCategorize(this,dbHelper,ACTION_EXPORT,"contacts",rowid);
	
	}

	 /**
	  * With managed dialogs onCreateDialog runs only the first time, while onPrepareDialog runs
	  * before every showing and refreshes the index.
	  */
	 void showIndexDialog(){
		 showDialog(DIALOG_INDEX);
	 }

	/**
	 * Appends the next page by reloading without recalculating totals.
	 */
	@Override
	public void onScrollToBottom(ObservableScrollView view) {
		Log.d("VCO", "onScrollToBottom");
		footerText.setText("Loading ...");
		fillData(false);
	}

	@Override
	public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
	}

	/**
	 * Builds the row menu from hidden tagged TextViews inside the long-pressed row; a pending
	 * search is cancelled first.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		try {
			searchTimer.cancel();
		} catch (Exception e) {
		
		}
		boolean addMenu = true;
		String strFlag;
		boolean fav;
		try {
			
			LinearLayout v = (LinearLayout)view;

			TextView rowText = (TextView)(v.findViewWithTag("txtRowID"));
			
			// The row id is kept in selectedRowId, which the item handlers in
			// onContextItemSelected use.
			selectedRowId = Long.parseLong(rowText.getText().toString());
			rowText = (TextView)(v.findViewWithTag("txtFlagStatus"));
			strFlag = rowText.getText().toString();
   			
   			rowText = (TextView)(v.findViewWithTag("txtFav"));
   			String strFav = rowText.getText().toString();
			
			// Only the exact text "True" counts as a favorite.
			fav = !AppUtils.isNullOrEmpty(strFav) && strFav.compareTo("True") == 0;

		} catch (Exception ex) {
			// Any view without these tagged children, such as the search box, lands here and gets
			// no items added.
			strFlag = "0";
			Logger.log("onCreateContextMenu Error:" + ex.getMessage());
			fav = false;
			addMenu = false;
		}

		if (addMenu) {
			
			menu.add(Menu.NONE, ACTION_DELETE, Menu.NONE, R.string.menu_delete);
			
			menu.add(Menu.NONE, ACTION_CATEGORIZE, Menu.NONE, R.string.categorize);
			
			menu.add(Menu.NONE, ACTION_FLAG_SET, Menu.NONE, R.string.menu_flag_set);
			
			menu.add(Menu.NONE,ACTION_SMS_CONTACT,Menu.NONE,R.string.menu_sms_contact);
			
			menu.add(Menu.NONE,ACTION_COPY,Menu.NONE,R.string.copy_paste);
			
			try {
				// Flag status "2" offers complete and clear, "1" offers clear only, and any other
				// value offers neither.
				if (strFlag.compareTo("2") == 0)
				{
					menu.add(2, ACTION_FLAG_COMPLETE, Menu.NONE,R.string.menu_flag_complete);
					menu.add(3, ACTION_FLAG_CLEAR, Menu.NONE,R.string.menu_flag_clear);
				}
				else if (strFlag.compareTo("1") == 0)
				{
					menu.add(3, ACTION_FLAG_CLEAR, Menu.NONE,R.string.menu_flag_clear);
				}
				
			} catch (Exception ex) {
				Logger.log("onCreateContextMenu Set Menu Error:" + ex.getMessage());

			}

			if(!fav){
				try {
					menu.add(3, ACTION_ADD_FAV,Menu.NONE,R.string.menu_add_fav);
			    } catch (Exception ex) {
		       }
			}
		}

	}

	/**
	 * ROWID is sent as a String; the result returns as ACTIVITY_FLAGREMIND and refreshes or
	 * redraws the list.
	 */
	public void openContactFlag(final long rowId) {
		final Intent i = new Intent(this, ContactFlag.class);
		String strRow = Long.toString(rowId);
		i.putExtra("ROWID", strRow);
		
		startActivityForResult(i, ACTIVITY_FLAGREMIND);
	
	}

	/**
	 * Row targeted by the context menu or last opened for edit or copy.
	 */
	long selectedRowId = 0L;
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case ACTION_DELETE:
			confirmDeleteContact();
			return true;

		case ACTION_FLAG_SET:
			this.openContactFlag(selectedRowId);
			return true;
		case ACTION_FLAG_COMPLETE:
			// Complete stores "1" and clear stores "0" as the flag status.
			this.setFlagValue(selectedRowId,"1");

			return true;
		case ACTION_FLAG_CLEAR:
			this.setFlagValue(selectedRowId,"0");
			return true;
		
		case ACTION_ADD_FAV:
			this.setFlagStatus(selectedRowId);
			return true;
			
		case ACTION_COPY:
			this.copyContact(selectedRowId);
			return true;
		
		case ACTION_SMS_CONTACT:
			openContactSms(selectedRowId);
			return true;
			
		case ACTION_CATEGORIZE:
			this.exportContact(selectedRowId);
			return true;
			
		// Puts a cursor marker into the search box and cancels the pending search so the edited
		// text is not searched yet.
		case ACTION_CATEGORIZE2:
			AppUtils.appendCursorMarker(searchInput);
			try {
				searchTimer.cancel();
			} catch (Exception e) {
			
			}
			return true;
		
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * ROWID goes out as a long here, while the detail, flag and SMS screens receive it as a
	 * String.
	 */
	public void copyContact(long rowId) {
		selectedRowId = rowId;
		
		Intent i = new Intent(this, ContactEdit.class);
		i.putExtra("ACTION", "COPY");
		i.putExtra("ROWID", rowId);
		startActivityForResult(i, ACTIVITY_UPDATE);
		
	}
	
	protected void openContactSms(final long rowId) {
			
			final Intent i = new Intent(this, ContactSMS.class);
			String strRow = Long.toString(rowId);
			i.putExtra("ROWID", strRow);
			
			startActivityForResult(i, ACTIVITY_QUICKSMS);
		
		}
	
	/**
	 * Passes the search key, sort and widget id text along so the detail screen can use them; the
	 * result is handled as ACTIVITY_UPDATE.
	 */
	protected void openContactDetail(final long rowId) {
		selectedRowId = rowId;
		Intent intent = new Intent(this, VCContactdetail.class);
		intent.putExtra("ACTION", "EDIT");
		intent.putExtra("ROWID", Long.toString(rowId));
		intent.putExtra("SEARCH", this.searchKey);
		intent.putExtra("SortBy", sortBy);
		intent.putExtra("WIDGETID", this.widgetIdText);
		
		intent.putExtra("SHOW_DELETE", true);

			startActivityForResult(intent, ACTIVITY_UPDATE);
		
	}
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
	    // onCreate reads this marker after a recreation and then skips its password prompt.
	    outState.putBoolean("isResumedActivity", true);

	    super.onSaveInstanceState(outState);
	}
   
   /**
    * Hides the index hint and records that the activity is no longer resumed.
    */
   @Override
   protected void onPause(){
	   try {
		   this.hideIndexHint();
		   this.isResumed = false;
	   } catch (Exception e) {
		
	}
	   super.onPause();
   }
   
   @Override
   protected void onResume() {
       try { 
    	   this.isResumed = true;
      	   // The password prompt returns only after ScreenReceiver has seen the screen go off.
      	   if(ScreenReceiver.wasScreenOff())
           {
        	   this.promptPassword();
           }
       }
       catch(Exception ex)
       {
           Logger.log("Onresume Error:" + ex.getMessage());

       }
       super.onResume();

   }

	/**
	 * Cancels the search timer, detaches the adapters, unregisters the screen receiver, closes the
	 * log adapter and the database, and calls licenseChecker.a().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchTimer != null) searchTimer.cancel();
		try {
			if (treeAdapter != null)
				treeAdapter.releaseChildLists();
			try {
				if (listView != null)
					listView.setAdapter(null);
				listView = null;
			} catch (Exception e) {
			}
			try {
				if (expandableList != null)
					expandableList.setAdapter((ContactExpandableAdapter) null);
				expandableList = null;
			} catch (Exception e) {
			}
			AppUtils.releaseCommon(this);
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
			try {
				if (logAdapter != null)
					logAdapter.close();
			} catch (Exception e) {
			}
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
			licenseChecker.a();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, INSERT_ID, Menu.NONE, R.string.menu_insert).setIcon(R.drawable.add);
		menu.add(Menu.NONE, REPORT_ID, Menu.NONE, R.string.preview_events);
		menu.add(Menu.NONE, ACTION_LOAD_PAD, Menu.NONE, R.string.menu_syncmobile).setIcon(R.drawable.import48);
		menu.add(Menu.NONE, ACTION_EXPORT_PAD, Menu.NONE, R.string.menu_export).setIcon(R.drawable.export48);
		menu.add(Menu.NONE, ACTIVITY_SETTING, Menu.NONE, R.string.settings_name).setIcon(R.drawable.setting48);
		clearRecentItem = menu.add(Menu.NONE, ACTION_CLEAR, Menu.NONE, R.string.clear_recent);
		menu.add(Menu.NONE, ACTION_RELOAD_PADCOUNT, Menu.NONE, R.string.menu_size).setIcon(R.drawable.fontsize40);
		// Expand and collapse sit in group 2 so onPrepareOptionsMenu can show or hide both
		// together.
		menu.add(2, EXPAND_ID, Menu.NONE, R.string.menu_expandall);
		menu.add(2, COLLAPSE_ID, Menu.NONE, R.string.menu_collapseall);
		return true;
	}

	/**
	 * Shows group 2 only in grouped view and the clear-recent item only on tab 3.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		if(this.isGroupedView()){
				menu.setGroupVisible(2,true);
			
		}
		else
		{
			menu.setGroupVisible(2,false);
	
		}
		
		if (tabIndex == 3) {
			this.clearRecentItem.setVisible(true);
			return true;
		}
		this.clearRecentItem.setVisible(false);

		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		if (onMenuAction(item.getItemId())) {
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onCreate(final Bundle icicle) {
		
		// The license prompt runs before super.onCreate.
		AppUtils.promptLicense(this);

		super.onCreate(icicle);
		
		final String action = getIntent().getAction();
     
		final Bundle extras = getIntent().getExtras();
		
		AppUtils.applyTheme(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mode = AppUtils.getContactApiLevel();
		
		 // A shortcut request returns the shortcut result and finishes before any layout or
		 // database work.
		 if (Intent.ACTION_CREATE_SHORTCUT.equals(action))
		    {
    		createShortcut();
    		finish();
    		return;
		    }

		setContentView(R.layout.contacts_list);
		// Listens for screen on and off so onResume can prompt for the password after the screen
		// was off.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new ScreenReceiver();
        this.registerReceiver(this.screenReceiver, filter);
        boolean resumedActivity = false;
        
        try {
        	// icicle is null on a fresh launch; the swallowed exception then leaves
        	// resumedActivity false.
        	resumedActivity = icicle.getBoolean("isResumedActivity");
		} catch (Exception e) {

		}

		this.dbHelper = new ContactDatabase(this);
		dbHelper.open();
		AppUtils.initCommon(this, dbHelper);

				this.displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			
				if(extras != null){
					try {
						// A missing CALL_FROM_MAIN makes getString return null, so compareTo
						// throws and fromMain becomes false; only the exact text "True" sets it.
						if(extras.getString("CALL_FROM_MAIN").compareTo("True") == 0)
							fromMain = true;
						else
							fromMain = false;
							
					} catch (Exception e) {
						fromMain = false;
						
					}
				
					try {
						String strCategory = extras.getString("CATEGORY");
						this.selectedCategoryId = strCategory == null ? "" : strCategory;
		            } catch (Exception e) {
		            }
				
					try {
						this.widgetIdText = extras.getString("WIDGETID");
		               
		            } catch (Exception e) {
		            	this.widgetIdText = "";
		            }
										
					try {
						this.selectAttendee = extras.getBoolean("SELECT_ATTENDEE");
		               
		            } catch (Exception e) {
		            	this.selectAttendee = false;
		            }
					
					try {
						this.selectLink = extras.getBoolean("SELECT_LINK");
		               
		            } catch (Exception e) {
		            	this.selectLink = false;
		            }
					
					// Attendee picking always turns on link picking too, so both flags shape the
					// lists and titles.
					if(this.selectAttendee)
						this.selectLink = true;
					
					try {
						this.selectMobile = extras.getBoolean("SELECT_MOBILE");
		               
		            } catch (Exception e) {
		            	this.selectMobile = false;
		            }
					
				}
			
				// Runs after dbHelper is opened, since initViews reads the flag and favorite
				// settings.
				initViews();

				try {
					// The stored filter then replaces any CATEGORY extra, and a null result
					// becomes empty.
					this.selectedCategoryId = NetworkUtils.getCategoryFilter(dbHelper, "contacts");
	               
	            } catch (Exception e) {
	            	this.selectedCategoryId = "";
	            }
			
				if(this.selectedCategoryId == null){
					this.selectedCategoryId = "";
				}
				
				Logger.log("syncContactNote2Mobile:" + AppUtils.currentSource);
				
				Log.d("VCO-WIDGET", "VCContactpad onCreate WidgetID:" + this.widgetIdText);
				
				this.widgetId = -1;
				// Only a launch that is not from the main screen and not a picker reads the widget
				// id; with no id present the default INVALID_APPWIDGET_ID fails the above-zero
				// checks.
				if(!fromMain && !this.selectAttendee && !this.selectLink)
				{
					try {
						widgetId = getIntent().getExtras().getInt(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID);

						Intent resultValue = new Intent();

						resultValue.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						// RESULT_CANCELED with the id is preset, so leaving widget setup without a
						// choice cancels the widget; onRecordSelected replaces it with RESULT_OK.
						setResult(RESULT_CANCELED, resultValue);
						Log.d("VCO-WIDGET", "VCContactpad onCreate appWidgetId:" + widgetId);

					} catch (Exception e) {
						widgetId = -1;
					}
				}
				
				this.sortBy = 8;
				this.sortBy = NetworkUtils.getContactsSortBy(dbHelper);
				
				this.groupBy = NetworkUtils.getContactsGroupBy(dbHelper);
				
				this.hideEmpty = NetworkUtils.isHideEmptyContacts(dbHelper);

				Logger.log("currentSortBy:" + this.sortBy);
				
				Logger.log("groupByCategory:" + this.groupBy);
				Logger.log("hideEmptyCategory:" + this.hideEmpty);
				
				// Opens the contacts tab, which loads the settings and starts the first list
				// build.
				setupTabs(1);
				
				if(!resumedActivity){

					try {

						// On a fresh create the password is asked for when a widget id text is
						// present or the launch did not come from the main screen.
						if (!AppUtils.isNullOrEmpty(this.widgetIdText) || !fromMain) {
							Logger.log("Prompting Password from OnCreate");
							this.promptPassword();
						}

					} catch (Exception e) {
					
					}

				}		

				this.restoreTreeMode();
				
				// Link picking opens with the selection bar already showing.
				if(this.selectLink){
					this.setActivityTitle("");
					
					this.showContextMenu();
				}
				
				PermissionUtils.hasContactsPermissions(this);
				
	}

	MenuItem clearRecentItem;
	
    /**
     * Builds the index dialog shell once and keeps it in indexDialog; onPrepareDialog fills in the
     * content each time.
     */
    @Override protected Dialog onCreateDialog(final int id) {
    	AlertDialog dialog;
    	if (id != DIALOG_INDEX) {
    		dialog = null;
    	} else {
    		LayoutInflater source = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = source.inflate(R.layout.contact_index, (ViewGroup) findViewById(R.id.contact_index_layout_root));
			
		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setView(view);
		    try {
		    	if(listAdapter != null)
		    		builder.setTitle(this.getString(R.string.contacts) + ": " + listAdapter.getCount());

			} catch (Exception e) {
				
			}
			
		    dialog = builder.create();
    	}
    	indexDialog = dialog;
    	return indexDialog;
    }

	boolean selectMobile = false;

	 final void focusList(){
		 if (this.listContainer != null){
		     this.listContainer.requestFocusFromTouch();
		 }
	 }

	/**
	 * Routes each child result by request code; several branches can apply to one result.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(requestCode == ACTIVITY_DUMMY && resultCode != RESULT_OK){
        	this.setResult(3,new Intent());
    		this.finish();
		}
	
		if (requestCode == ACTIVITY_UPDATE || requestCode == ACTIVITY_INSERT || requestCode == ACTIVITY_FLAGREMIND) {
			// A result other than RESULT_OK or 5 only redraws the list; RESULT_OK or 5 reloads the
			// data.
			if (resultCode != RESULT_OK && resultCode != 5) {
				this.notifyList();
			} else {
				this.refreshList();
			}
		}
		
		if (requestCode == ACTIVITY_FILTER && resultCode == RESULT_OK) {
			String newCategory = intent.getExtras().getString("FILTER");
    		// An unchanged filter skips both saving and rebuilding.
    		if(newCategory.compareTo(this.selectedCategoryId) != 0)
    		{
    			this.selectedCategoryId = newCategory;
        		
    			NetworkUtils.setCategoryFilter(dbHelper,"contacts",this.selectedCategoryId);
				this.fillData(true);
        	}
		}
		
		if (requestCode == ACTION_EXPORT && resultCode == RESULT_OK) {
			// Set before fillData(false) so that call's hideList is skipped and the list stays
			// visible during the reload.
			this.skipNextRefresh = true;
			this.fillData(false);

		}
		
		if (requestCode == ACTIVITY_SORT && resultCode == RESULT_OK) {
			try {
    			final Bundle extras = intent.getExtras();

    	        this.sortBy = extras.getInt("SortBy");
    	        NetworkUtils.setContactsSortBy(dbHelper, sortBy);

    	        this.groupBy = extras.getInt("GroupBy");
    	        this.hideEmpty = extras.getBoolean("HideEmpty");

    	        // Sort order is saved twice, through setContactsSortBy and under the "SortBy"
    	        // setting of the contacts table.
    	        this.dbHelper.setSetting("SortBy","contacts",Integer.toString(this.sortBy));
    	        NetworkUtils.setContactsGroupBy(dbHelper, groupBy);
    	        NetworkUtils.setHideEmptyContacts(dbHelper, hideEmpty);
    	        	
	            Logger.log("ACTIVITY_SORT currentSortBy:" + this.sortBy);
	         
	            Logger.log("ACTIVITY_SORT groupByCategory:" + this.groupBy);
	            
	            Logger.log("ACTIVITY_SORT hideEmptyCategory:" + this.hideEmpty);

	            this.fillData(true);
	            return;

    	    } catch (Exception e) {
    	        Logger.log("ACTIVITY_SORT onActivityResult Error:" + e.getMessage());
    	        return;
    	    }
		}

	}

	/**
	 * Returns a launcher shortcut that reopens this activity with CALL_FROM_SHORTCUT, the contacts
	 * name and icon; onCreate finishes right after.
	 */
	private void createShortcut() {

		   Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		   
		   shortcutIntent.setClassName(this, this.getClass().getName());
		   
		   shortcutIntent.putExtra("CALL_FROM_SHORTCUT",true);
		   
		   // NEW_TASK and CLEAR_TOP start the shortcut in its own task and reuse an existing
		   // instance of this activity if one is in that task.
		   shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		   Intent intent = new Intent();
		   intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		   intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.contact_name));

		   Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
		     this, 
		     R.drawable.contacts // Icon resource
		     );
		   
		   intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		   
		   this.setResult(RESULT_OK, intent);
		  
		 }

	BroadcastReceiver screenReceiver;
	/**
	 * Opened in onCreate and closed and set to null in onDestroy; almost every method reads
	 * settings or rows through it.
	 */
	ContactDatabase dbHelper;
	
}
