/*
 * Shows a list of categories and uses a view flipper to switch to a form for creating or editing a
 * category's name, colour and shared members. The mode field (0 add, 1 edit, 2 list) is set by
 * switchView and decides which header actions and options menu items are visible. startSave checks
 * that the name is not empty and then starts a SaveThread with the handler, while saveCategory
 * inserts or updates the record and returns to the list. When launched with the extra ACTION set
 * to "add", the activity opens straight on the add form and finishes with a result instead of
 * showing the list. The database helper opened in onCreate is shared by loading, saving and
 * deleting, and is closed in onDestroy together with the adapter and receivers.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvevo.ui.MyViewFlipper;
import com.talvevo.vcorganizer.messaging.MessageHelper;

public class VCCategory extends ListActivity {
    /**
     * Opened in onCreate, closed and nulled in onDestroy; values are read with
     * getStringValue/getIntValue after loadRecord, so each read refers to whichever record was
     * loaded last.
     */
    private ContactDatabase dbHelper ;
    /**
     * Created lazily by initGrid; stays null until the first switchView or restoreState call.
     */
    ColorGridAdapter colorPicker = null;
    
    /**
     * Cleared on every form switch; when true, switching back to the list rebuilds the adapter,
     * and handleBack saves instead of discarding.
     */
    boolean modified = false;
    
    private EditText categoryNameEdit;
    
    ProgressDialog progressDialog;

    /**
     * Id of the category shown in the form; boxed, so it may be null before any category is
     * loaded.
     */
    Long rowId;
    int mode;
    LinearLayout memberLayout = null;
    /**
     * True when the intent extra ACTION is "add"; save and cancel then finish the activity rather
     * than return to the list.
     */
    private boolean actionAdd = false;
    CategoryAdapter categoryAdapter;
    
	/**
	 * Registered in onCreate for the "refresh" and "refresh_download" actions, unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
	
    private GridView gridView;
    ActionBar headerBar;
    MenuItem insertMenuItem;
    MenuItem saveMenuItem;
    MenuItem cancelMenuItem;
    BroadcastReceiver screenReceiver;
    /**
     * Handed to each SaveThread that startSave starts.
     */
    final Handler handler = new UiHandler(this);
    
    // view states: 0 = add, 1 = edit, 2 = list
    private void switchView(final Integer viewState){
    	// Every case calls initGrid first so colorPicker exists before case 0 resets the
    	// selection; cases 0 and 1 flip forward to the form, case 2 flips back to the list with a
    	// slide animation, and any exception is only logged.
    	try {
	        switch(viewState) {
		        case 0:
		        	initGrid();
		            setTitle(R.string.create_category);
		            categoryNameEdit.setText("");
		            colorPicker.applyDefaultSelection();
		            memberLayout.setVisibility(View.GONE);
	
		            MyViewFlipper vf = (MyViewFlipper) findViewById(R.id.details_categories);
		            vf.showNext();
		            modified = false;
		            mode=0;
		            break;
		        case 1:
		        	initGrid();
		            setTitle(R.string.edit_category);            
	        
		            MyViewFlipper viewFlipper2 = (MyViewFlipper) findViewById(R.id.details_categories);
		            viewFlipper2.showNext();
		            modified = false;
		            mode=1;
		            break;
		        case 2:
		        	initGrid();
	        
		            // Rebuilding replaces the adapter, so it is done only when a save or change
		            // has happened.
		            if (modified)
		            	initCategoryList();
		            
		            MyViewFlipper vf3 = (MyViewFlipper) findViewById(R.id.details_categories);
		            Animation in3 = AnimationUtils.loadAnimation(this, R.anim.slide_left);                                           
		            vf3.setAnimation(in3);
		            vf3.showPrevious();
	
		            setTitle(R.string.category_name);        
		            mode=2;
		            break;
		    }
		    // Runs after mode is set, so menu visibility follows the new view.
		    updateMenuItems();
    	} catch (Exception ex){
    		Logger.log("SwitchView:" + ex.getMessage());
    	}
    }

    /**
     * Loads the row into dbHelper and fills the form, falling back to an empty name and the
     * default colour when the columns are null.
     */
    private void loadCategory (Long id){
    	this.rowId = id;
        dbHelper.loadRecord("categories", id.longValue());
       
        String strName = dbHelper.getStringValue("name");
        if (strName == null)
    		this.categoryNameEdit.setText("");
    	else
    		this.categoryNameEdit.setText(strName);
        
        String olColorCode = dbHelper.getStringValue("olcolorcode");
        if (olColorCode == null)
        	colorPicker.applyDefaultSelection();
        else
        	colorPicker.selectByName(olColorCode);
        
 		// The member section is shown only for an active account and a stored row (id above zero);
 		// otherwise it is hidden.
 		if (AppUtils.isAccountActive(this) && this.rowId > 0) {
 			Integer iShareType = dbHelper.getIntValue("item_share_readwrite");
			// A stored value of 1 means read-write; any other value gives read-only.
			boolean readWrite = (iShareType.intValue() == 1 ? true : false);
			String strItemShareWith = dbHelper.getStringValue("item_share_with");
			String itemShareLogin = dbHelper.getStringValue("item_share_login");
 			memberLayout.setVisibility(View.VISIBLE);
 			// Rebuilds memberLayout from the record's share fields.
 			MessageHelper.getFriendsLayout (this, dbHelper, 
					7, id.longValue(), strItemShareWith, itemShareLogin,
					null, 16, readWrite, 1, 
					"", true, memberLayout);
		} else {
	        memberLayout.setVisibility(View.GONE);
		}
        
        // A freshly loaded category counts as unchanged; the header switches to save and cancel.
        modified = false;
        setEditHeader();
    }
    
    /**
     * The ids match those added in onCreateOptionsMenu and buildActionMenu: 1 insert, 3 save, 4
     * cancel, 6 settings; 5 is consumed with no action, and any other id returns false so the
     * caller falls back to the default handling.
     */
    boolean handleMenuAction(int nId) {

        switch (nId) {
            case 1:
                showAddView();
                return true;
            case 6:
       		 	openSettings();
       		 	return true;
            case 3:
            	// Marking the form modified makes the switchView(2) at the end of saveCategory
            	// rebuild the list.
            	modified = true;
				startSave();
	            return true;
            case 4:
	        	cancelEdit();
	        	return true;
            case 5:
	            return true;
        }

        return false;
    }

    // Reloads the members the current category is shared with
    final void refreshFriends(){
    	// Skipped without a member layout or active account; the record is reloaded because
    	// dbHelper's current record may have changed since loadCategory. A null rowId throws here
    	// and is only logged.
    	try {
    		if (memberLayout == null)
    			return;
    		if (!AppUtils.isAccountActive(this))
    			return;
    		
    		dbHelper.loadRecord("categories", rowId.longValue());
    		boolean readWrite = dbHelper.getIntValue("item_share_readwrite") == 1;
    		String strItemShareWith = dbHelper.getStringValue("item_share_with");
    		String itemShareLogin = dbHelper.getStringValue("item_share_login");
    		MessageHelper.getFriendsLayout (this, dbHelper, 
    				7, rowId.longValue(), strItemShareWith, itemShareLogin,
    				null, 16, readWrite, 1, 
    				"", true, memberLayout);
    	} catch (Exception ex){
    		Logger.log("RefreshFriends Error:" + ex.getMessage());
    	}
    }

    final void applySlideTransition(){
    	// The slide transition is applied only above API level Eclair.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR){
    		WidgetHelper.applySlideRightTransition(this);
    	}
	}
    
    final void buildActionMenu(){
    	try {  
    		headerBar.initDefaultMenu();
    		
	  		// Both form modes get save and cancel; the list gets insert and settings, with ids
	  		// that handleMenuAction understands.
	  		if (mode == 0 || mode == 1){
	    		headerBar.addAction(3, R.string.save, R.drawable.ic_save32);
	    		headerBar.addAction(4, R.string.cancel, R.drawable.ic_cancel32);
	    	} else {
	    		headerBar.addAction(1, R.string.menu_insert, R.drawable.add32);
	    		headerBar.addAction(6, R.string.settings_name, R.drawable.set32);
	    	}
    	} catch (Exception ex){
    		Logger.log("BuildActionMenu Error:" + ex.getMessage());
    	}
	}
    
    /**
     * Must run after actionAdd is parsed in onCreate, because the first header actions depend on
     * it.
     */
    private void setupHeader() {  
    	headerBar =  new ActionBar();
        LinearLayout layout =(LinearLayout)findViewById(R.id.ll_activity_header);
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        // The bar is sized from the display's width and height.
        layout.addView(
        			headerBar.createBar(this, R.drawable.category, getString(R.string.category_name), width, height, true)
        			);
        
    	headerBar.setItemListener(
     			new CategoryHeaderMenuListener(this));
 		
    	headerBar.setMenuListener(
    			new HeaderMenuListener(this));

        try {
        	// Each wiring step is in its own try, so one failure does not stop the remaining
        	// actions from being added.
        	headerBar.getLeftButton().setOnClickListener(new BackButtonListener(this));
            
        }
        catch (Exception ex) {
    		Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
    	}

        // An add launch starts on the form, so it gets save and cancel; a normal launch starts on
        // the list with insert.
        if (actionAdd){
          try {
        	  headerBar.insertAction(R.drawable.ic_save32, R.string.save).setOnClickListener(new EditSaveListener(this));
          }
          catch(Exception ex){
        	  Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
          }
          
          try {
        	  headerBar.insertAction(R.drawable.ic_cancel32,R.string.cancel).setOnClickListener(new EditCancelListener(this));
          }
          catch(Exception ex){
        	  Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
          }
        }
        else {
	        try {
	        	headerBar.insertAction(R.drawable.add32, R.string.menu_insert).setOnClickListener(new InsertListener(this));
	        }
	        catch(Exception ex){
	        	Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
	        }
        }
    }
    
    /**
     * Restores the list header with a single insert action and hides the keyboard, since editing
     * has ended.
     */
    private void setAddHeader(){
    	if (headerBar == null)
    		return;
    	
    	headerBar.resetActions();
      
        try {
        	headerBar.insertAction(R.drawable.add32, R.string.menu_insert).setOnClickListener(new AddActionListener(this));
        }
        catch(Exception ex){
        	Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
        }
        hideKeyboard();
    }

    /**
     * Replaces the header actions with save and cancel for the form views.
     */
    private void setEditHeader(){
    	if (headerBar == null)
    		return;
    	
    	headerBar.resetActions();
      try {
    	  headerBar.insertAction(R.drawable.ic_save32, R.string.save).setOnClickListener(new SaveActionListener(this));
      }
      catch(Exception ex){
    	  Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
      }
      
      try {
    	  headerBar.insertAction(R.drawable.ic_cancel32, R.string.cancel).setOnClickListener(new CancelActionListener(this));
      }
      catch(Exception ex){
    	  Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
      }
    }
    
    private void initGrid()
    {
        // Creating the adapter only once keeps the current colour selection and click listener
        // across view switches.
        if (colorPicker == null)
        {        
            colorPicker = new ColorGridAdapter(this);
            gridView = (GridView) findViewById(R.id.gridview);
            gridView.setAdapter(colorPicker); 
            gridView.setOnItemClickListener(new GridItemClickListener(this));
        }
    }
    
    private void initCategoryList(){
		// Closes the previous adapter before replacing it, so only one is open at a time.
		if (categoryAdapter!= null)
			categoryAdapter.close();
		
		categoryAdapter = new CategoryAdapter(this);

		setListAdapter(categoryAdapter);
    }
    
    private void updateMenuItems(){
    	// The list shows only insert; both forms show only save and cancel. The three items must
    	// already exist from onCreateOptionsMenu.
    	if (mode == 2){
    		insertMenuItem.setVisible(true);
    	    saveMenuItem.setVisible(false);
    	    cancelMenuItem.setVisible(false);
    	}
    	else {
    		insertMenuItem.setVisible(false);
    	    saveMenuItem.setVisible(true);
    	    cancelMenuItem.setVisible(true);
    	}
    	
    }
    
    final void showAddView() {
        // Clears the flag before switching, then gives the form its save/cancel header.
        modified = false;
        switchView(0);
        setEditHeader();
    }

    private void openSettings(){
    	Intent intent_settings = new Intent(this, SettingsCategory.class);
        // Request code 3 makes onActivityResult refresh the list adapter on return.
        startActivityForResult(intent_settings, 3);
    }
    
    final void cancelEdit() {
        modified = false;
        // An add launch finishes with result 0 (RESULT_CANCELED); otherwise the list is shown
        // again. The list header is restored either way.
        if (actionAdd) {
            finishWithResult(0);
        }
        else
        	switchView(2);
        setAddHeader();
    }

    private void hideKeyboard() {
    	try {
    		// A failure to hide the keyboard is ignored.
    		AppUtils.hideKeyboard(this, categoryNameEdit);
    	}
    	catch (Exception unused){
    		
    	}
    }
    
    /**
     * Reads the name and selected colour, rejects names that contain a comma or semicolon, then
     * inserts (mode 0) or updates rowId. Each exit path dismisses progressDialog; for example,
     * "Work;Home" shows the semicolon alert and nothing is written.
     */
    final void saveCategory() {
    	
    	try {
	        String categoryName = categoryNameEdit.getText().toString();
	        String strColorName = colorPicker.getSelectedColorName();
	        Logger.log("SaveCategory strColorName [" + strColorName + "]");
	        Logger.log("SaveCategory mRowId " + rowId);
	        
	        if (categoryName == "") {
	        	showAlert(getString(R.string.category), getString(R.string.dg_entry_category_name));
	            progressDialog.dismiss();
	            return;
	        }
	        if (categoryName.indexOf(",") >= 0) {
	            showAlert("Category", "Category Name Cannot have Comma!");
	            progressDialog.dismiss();
	            return;	        	
	        }	
	        if (categoryName.indexOf(";") >= 0) {
	            showAlert("Category", "Category Name Cannot have  semicolon!");
	            progressDialog.dismiss();
	            return;	        	
	        }
	        
	        ItemDetails itemDetails = new  ItemDetails();
	        // New records are written with category 0 in the item details.
	        itemDetails.category = 0;
	        if (mode == 0) {
	        	dbHelper.insertCategory(categoryName, strColorName, itemDetails);
	            progressDialog.dismiss();
	        	// For an add launch the activity finishes with RESULT_OK and never goes back to
	        	// the list.
	        	if (actionAdd) {
	        		finishWithResult(RESULT_OK);
	        		return;
	        	}
	        }
	        else {
	        	dbHelper.updateCategory(rowId, categoryName, strColorName, itemDetails);
	            progressDialog.dismiss();
	        } 
        	// The save path set modified, so the list is rebuilt here.
        	switchView(2);  
    	}
    	catch(Exception ex) {
		}
    	
    	// Reached after a normal save or after an exception above; the validation returns and the
    	// add-launch finish skip it.
    	try {
    		if (progressDialog != null)
    			progressDialog.dismiss();
    		setAddHeader();
    	}
    	catch(Exception ex) {
		}
        
    }    
    
    final void startSave() {
    	try {
	    	// Example: an empty field shows the alert and no thread is started; a non-empty name
	    	// starts the SaveThread.
	    	String categoryName = categoryNameEdit.getText().toString();
	    	if (categoryName == null)
	    		categoryName = "";
	    	
	    	if (categoryName.length() == 0) {
	        	showAlert(getString(R.string.category), getString(R.string.dg_entry_category_name));
	            return;
	        }

	        new SaveThread(this, handler).start();
    	}
    	catch(Exception ex) {
    		Logger.log("SaveCategory Error: " + ex.getMessage());
    	}
    }    
    
    private void refreshData(){
    	// Asks for the password again; onResume calls this only after the screen has been off.
    	AppUtils.startPasswordLogin(this, dbHelper);
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // && binds tighter than ||, so this holds when resultCode is 3, or when request 109
        // returns anything but RESULT_OK; e.g. request 109 with RESULT_CANCELED passes result 3 to
        // the caller and finishes.
        if (resultCode == 3 || requestCode == 109
        		&& resultCode != RESULT_OK){
             setResult(3, new Intent());
             finish();
        }
        
        // Request 3 is the settings screen started in openSettings.
        if (requestCode == 3){
        	categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
	        // Id 2 is the delete item added in onCreateContextMenu; info.id is the row id of the
	        // long-pressed entry, and the list is rebuilt after the delete.
	        case 2:
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            ItemDetails itemDetails = new  ItemDetails();
	            dbHelper.deleteRecord("categories", info.id, false, itemDetails);
	            initCategoryList();
	            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	AppUtils.promptLicense(this);
    	// Window features must be requested before content is set, so this comes before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);     

        super.onCreate(savedInstanceState);
    	// The portrait lock applies only up to Honeycomb MR1.
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
    	{
    		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	}
        setContentView(R.layout.categories_list);

		IntentFilter filter = new IntentFilter (Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// onResume asks ScreenReceiver whether the screen was off, to decide on a password prompt.
		screenReceiver = new ScreenReceiver() ;
		registerReceiver(screenReceiver, filter);						

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        	try 
        	{
        		String strAction = extras.getString("ACTION");
        		// A missing ACTION throws here and is ignored, leaving actionAdd false.
        		if (strAction.compareTo("add") == 0)
        			this.actionAdd = true;
        	}
        	catch(Exception ex) {
        		
        	}
        
        setupHeader();
        
        setTitle(R.string.category_name);        
        
        // The database must be open before any list, load or save work below.
        dbHelper = new ContactDatabase(this);
        dbHelper.open();
        
        if (AppUtils.isTabletScreen(this)) {
        	LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
         	AppUtils.setMainFrameSize(this, layout_main);
        }     
        
		try {
			memberLayout = (LinearLayout) findViewById(R.id.ll_member);	
    		memberLayout.setVisibility(View.GONE);
		}
 		catch (Exception ex){
 			Logger.log("Load Friends Error:" + ex.getMessage());
 		}
		
        // Must be found before switchView(0), which clears its text.
        categoryNameEdit = (EditText) findViewById(R.id.categoryname);
        categoryNameEdit.addTextChangedListener(new NameTextWatcher (this));         
        
        // An add launch opens the form directly; otherwise the list adapter is set and mode
        // becomes 2 without flipping, since the flipper already shows the list.
        if (actionAdd) {
        	Logger.log("OnCreate 1");
        	switchView(0);
        }
        else {
        	Logger.log("OnCreate 2");
        	initCategoryList();
        	mode = 2;
        }    

        // Long-pressing a list row offers the delete item.
        registerForContextMenu(this.getListView());
        
        try {
    		IntentFilter intent = IntentFilter.create("refresh", "content://messagelist");
    		intent.addAction("refresh_download");
    		registerReceiver(messageReceiver, intent);

        }
        catch (Exception ex){
   			Logger.log("ChatMessages onStart Error:" + ex.getMessage());
        }
    }    

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Id 2 is handled in onContextItemSelected.
        menu.add(0, 2, 0, R.string.menu_delete_catetory);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Ids 1, 3 and 4 are handled by handleMenuAction; the items are kept so updateMenuItems
        // can toggle their visibility.
        MenuItem item_insert = menu.add(0, 1, 0, R.string.menu_insert);
        item_insert.setIcon(R.drawable.add);
        insertMenuItem = item_insert;
        		
        MenuItem item_save = menu.add(0, 3, 0, R.string.save);
        item_save.setIcon(R.drawable.save);
        saveMenuItem = item_save;
        
        MenuItem item_cancel = menu.add(0, 4, 0, R.string.cancel);
        cancelMenuItem = item_cancel;

        updateMenuItems();
        return true;
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();

    	// Each release is wrapped in a try so that one failure is logged without stopping the
    	// rest.
    	try {
    		unregisterReceiver(messageReceiver);        	      	
    	}
        catch (Exception ex) {
   			Logger.log("messageReceiver onStop Error:" + ex.getMessage());
        }
   	
	  	try {			       
	  		
	  		if (categoryAdapter != null){
	  			categoryAdapter.close();
	  			categoryAdapter = null;
	  		}
	  		
	  		if (dbHelper != null){
	  			dbHelper.close();
	  			dbHelper=null;
	  		}
	       
		    if (screenReceiver != null)
		    	unregisterReceiver(screenReceiver);
	  	}
	  	catch(Exception ex) {
			Log.w("vco", "Category onDestroy" + ex.getMessage());
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
        // Back is consumed only when handleBack handled it inside a form.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
                    return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // switchView creates colorPicker, which loadCategory then uses; id is the row id of the
        // clicked entry.
        switchView(1);
        loadCategory(id);
    }    
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (handleMenuAction(item.getItemId())) {
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logger.log("onPrepareOptionsMenu");
        // Returning false stops the system options menu from showing; the header's own menu is
        // shown instead.
        headerBar.showMenu();
        return false;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Undoes the hiding done in onStop.
        try {
        	if (gridView != null)
        		gridView.setVisibility(View.VISIBLE);
        	getListView().setVisibility(View.VISIBLE);
        }
  		catch (Exception ex) {
  			Logger.log("onRestart Error:" + ex.getMessage());
  		} 
    	
    }
    
   	boolean handleBack(){
		// In a form, a modified entry is saved; otherwise an add launch finishes or the list is
		// shown. The list header is set only when nothing is being saved. In list mode, false lets
		// the default back action run.
		if (mode != 2){
			if (modified)
				startSave();
			else
				if (actionAdd)
					finishWithResult(0);
				else	
					switchView(2);
			if (!modified)
	   			setAddHeader();
	   		return true;
   		}
		else {
			setAddHeader();
			return false;
		}
    }
      
    protected void restoreState(Bundle icicle) {
    	try {
            // The saved mode is reapplied through switchView only for a normal launch whose saved
            // view is a form; the list is already showing after onCreate.
            actionAdd = icicle.getBoolean("isActionAdd");
            mode = icicle.getInt("mCurrentActivity");
            if (!actionAdd && mode != 2)
        		switchView(icicle.getInt("mCurrentActivity"));
            // Guarantees colorPicker exists before the saved colour is selected.
            initGrid();
            
            categoryNameEdit.setText(icicle.getString("name"));
            colorPicker.selectByName(icicle.getString("selectedColorName"));
            modified = icicle.getBoolean("isModified");
            
            try {
            	// Bundle.getLong returns 0 when the key is absent.
            	rowId = icicle.getLong("mRowId");
        	}
        	catch (Exception e) {
        		rowId = null;
        	}    	    		  	
    	}
    	catch(Exception ex) {
    		showAlert("Error ", ex.getMessage());
    	}
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }
    
	@Override
	protected void onResume(){    	
		// Checked before super.onResume so the password prompt starts first.
		if (ScreenReceiver.wasScreenOff()){
			refreshData();
		}
		super.onResume();
	}
    
 	@Override
    public void onSaveInstanceState(Bundle outState){

        try 
        {
                outState.putBoolean("isModified", modified);
                outState.putInt("mCurrentActivity", mode);

                outState.putString("name", categoryNameEdit.getText().toString());
                
                // The colour is saved only once the grid has been created.
                if (colorPicker != null)
                	outState.putString("selectedColorName", colorPicker.getSelectedColorName());

                outState.putBoolean("isActionAdd", actionAdd);
                // With a null rowId the unboxing throws after the other keys are written, and the
                // exception is swallowed.
                outState.putLong("mRowId", rowId);
                
        }
        catch (Exception ex){}

        super.onSaveInstanceState(outState);
    }

    protected void showAlert (String aTitle, String aMsg) {
        // The only button dismisses via AlertOkListener; the dialog can also be cancelled.
        new AlertDialog.Builder(this)
        .setMessage(aMsg)
        .setTitle(aTitle)
        .setCancelable(true)
        .setNeutralButton(android.R.string.cancel,
          new AlertOkListener(this))
        .show();

    }
    
	private void finishWithResult (int result) {
		Intent gIntent = new Intent();
	    // The empty intent carries only the result code back to the caller.
	    setResult(result, gIntent);
	    finish();
	}

    @Override
	protected void onStop(){
	  	super.onStop();
	  	
	  	try {			       
    	    // Hides the grid and list while stopped; onRestart shows them again.
    	    if (gridView != null)
    	    	gridView.setVisibility(View.GONE);
    	    getListView().setVisibility(View.GONE);
	  	}
	  	catch(Exception ex) {
			Logger.log("onStop Error:" + ex.getMessage());
		}
	}
}
