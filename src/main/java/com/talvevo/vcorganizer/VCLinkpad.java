/*
 * Shows and edits the links attached to one event, task, contact or note, chosen by the ROWID and
 * ITEM_TYPE extras. onCreate reads the extras, builds the header and either calls fillData, which
 * hands the handler to a new LinkpadFillThread, or leaves loading to onRestoreInstanceState after
 * a restore. executeDisplayQuery turns the stored links text into the linkItems buffer, and
 * refreshList puts an ExpandableListView over that buffer. Picker results go through
 * addMultiLinks, and deletions go through removeGuidsFromLinks and saveLinks, which rewrite the
 * stored links with a fresh x_links_lmt timestamp. Back returns changed links as LINKS, and
 * onDestroy sends a sync message when needsSave is set.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class VCLinkpad extends VCOBaseActivity {

	WaitDialog loadingDialog;
	ProgressDialog progressDialog; 
	ContactDatabase database;
 	/**
 	 * Row of the item whose links are shown; it becomes -1 only when reading the extra throws, as
 	 * with no extras bundle, since Bundle.getLong gives 0 for a missing key.
 	 */
 	private long rowId; 
 	private int state;
	private com.android.vending.licensing.f licenseChecker;
 	MenuItem toggleMenuItem;
	TextView titleView;
	ImageView iconView;
 	/**
 	 * Item kind as used by fillHeader: 0 event, 1 task, 2 contact, 3 note; it stays 0 if the extra
 	 * cannot be read.
 	 */
 	int itemType;
  	ExpandableListView expandableList;
	LinksExpandableAdapter expandableAdapter;
	ActionBar actionBar;
   
	LinearLayout listContainer;
	LinearLayout addTaskLayout;
	LinearLayout addEventLayout;
	LinearLayout addNoteLayout;
	LinearLayout addContactLayout;
	ListView listView;
	LinearLayout toolbarLayout;

  	BroadcastReceiver screenReceiver; 

	boolean isLoaded=false;
	/**
	 * When true, executeDisplayQuery reads child links instead of this item's own, refreshList
	 * hides the add toolbar and menu item 6 offers the opposite view.
	 */
	boolean showChildren=false;
	
	/**
	 * Latest fill thread; fillData flags the previous one as aborted before replacing it.
	 */
	LinkpadFillThread fillDataThread=null;
 	
 	boolean linksChanged=false;
 	/**
 	 * Set by deleteRow and addMultiLinks, cleared by clearAllLinks after it has sent a sync
 	 * message; onDestroy syncs only while it is true.
 	 */
 	boolean needsSave=false;
 	
 	/**
 	 * Links text as last loaded; onKeyDown compares the rebuilt buffer against it to decide
 	 * whether to return LINKS.
 	 */
 	String linksText="";
 	
 	String linksBackup=null;
 	
	private boolean saveInProgress=false;
	boolean resumedFromState=false;	
	boolean autoRefresh=true;
 	int selectedRow=-1;
	String selectedGuids = "";

	ArrayList<LinkItem> linkItems =new ArrayList<LinkItem>();		
	/**
	 * Guid map built from linksText; null means the next own-links executeDisplayQuery rebuilds
	 * it, and saveLinks writes its values back.
	 */
	TreeMap<String, String> linkedGuids=null;
   
	private static final byte[] saltBytes = new byte[]{ 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};  
 	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 0, R.string.refresh);
		menu.add(0, 3, 0, R.string.email_to_links);
		menu.add(0, 4, 0, R.string.sms_to_links);
	
   		menu.add(0, 5, 0, R.string.sort_by);
   		toggleMenuItem=menu.add(0, 6, 0, R.string.links_show_parent);
    	return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {  
		super.onPrepareOptionsMenu(menu);
		if(showChildren){
			toggleMenuItem.setTitle(R.string.links_show_child);
		}else{
			toggleMenuItem.setTitle(R.string.links_show_parent);
		}
		return true;	
	}

	final Handler handler = new LinkpadHandler(this);
   	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		if (handleMenuItem(item.getItemId())) return true;
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Ids 2 to 7 match those added in onCreateOptionsMenu and buildActionMenu, and 7 is only in
	 * the action bar. Case 6 breaks instead of returning, so it returns false and
	 * onMenuItemSelected also passes it to super.
	 */
	boolean handleMenuItem(int itemId){
   		switch (itemId) { 
 	   		case 2:
	    		fillData(true); 
  	    		return true;
  	   		case 3:
  	    		emailLinks();
  	    		return true;
  	   		case 4: 
  	    		smsLinks();
  	    		return true; 
	   		case 5: 
  	    		showSortDialog();
  	    		return true;	
	   		case 6:
 	   			showChildren=!showChildren;
 	   			fillData(true);
	        	break;	
	   		case 7:
  	    		clearAllLinks();
  	    		fillData(true);
  	    		return true;	
  	   		default:
  	   			break;	
    	}
    	return false;
	}

	private void showSortDialog(){
 		// add a radiobutton list 
		CharSequence[] items={getString(R.string.title), getString(R.string.title_start),
				getString(R.string.title_duedate)};	  
		// Maps dialog position to sort state: 0→1, 1→13, 2→0; the checks below invert this to
		// preselect the current LinkUtils.defaultLinkState, and any other value leaves position 0
		// selected.
		final int[] ld ={1, 13, 0};	 

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.sort_by);
		int selectedItem=0; 
		if (LinkUtils.defaultLinkState==1) selectedItem=0;
		if (LinkUtils.defaultLinkState==13) selectedItem=1;
		if (LinkUtils.defaultLinkState==0) selectedItem=2;
 		builder.setSingleChoiceItems(items, selectedItem,  
      		new LinkpadSortListener(this, ld)
  		);
 		builder.setNegativeButton(R.string.cancel, new EmptyLinkpadDialogListener(this));
 		AlertDialog alert=builder.create();
 		alert.show();
	}

	final void reloadData(){
		fillData(true);
	}
	
	@Override	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.log("VCLinkpad onRestoreInstanceState");  
		try{  
			Logger.log("onCreate isResumedActivity:" + resumedFromState);  
			if(resumedFromState){	
				executeDisplayQuery();
				refreshList();
			}  
		}catch (Exception e){
			Logger.log("onRestoreInstanceState Error:" + e.getMessage());  
		}  
	}  

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The title feature must be requested before setContentView, so it comes ahead of the
		// layout set-up below.
		AppUtils.promptLicense(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = getIntent().getExtras();
		intent.getAction();
			
		// Each extra has its own try, so null extras leave linksText at "" and itemType at 0
		// rather than aborting onCreate.
		try{
			linksText = extras.getString("LINKS");
		}catch (Exception e){}
			
		try{
			rowId = extras.getLong("ROWID");
		}catch (Exception e){
			rowId = -1;
		}
			
		try{
			itemType = extras.getInt("ITEM_TYPE");
		}catch (Exception e){}
			
		if (Logger.isEnabled()){
			Logger.log("VCLinkpad onCreate strLinks" + linksText);
			Logger.log("VCLinkpad onCreate mRowId" + rowId);
			Logger.log("VCLinkpad onCreate mItemType" + itemType);
		}
			
		setContentView(R.layout.link_list);
		// Screen on and off broadcasts are received until onDestroy unregisters them; onResume
		// uses ScreenReceiver.wasScreenOff to ask for the password again.
		IntentFilter ifilter=new IntentFilter(Intent.ACTION_SCREEN_ON); 
		ifilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver=new  ScreenReceiver();
		registerReceiver(screenReceiver, ifilter); 
			
		setTitle(R.string.links);
		database = new ContactDatabase(this);
		database.open();
		AppUtils.initCommon(this, database);

		setViews();
			
		state = 3;
		resumedFromState=false;	
		// Check if we are starting up from saved state 
		try{
			resumedFromState = savedInstanceState.getBoolean("isResumedActivity");
			Logger.log("onCreate isResumedActivity:"+ resumedFromState);
		}catch (Exception e){
			resumedFromState = false;
		}
				
		fillHeader();

		if (!resumedFromState){
			fillData(true);
		}   
	}
		
	private void setViews(){ 
		try{  
			setActivityHeader(); 
			Logger.log("VCLinkpad SetViews");
			AppUtils.setMainFrameSize(this, (LinearLayout)findViewById(R.id.main_ll));
					
		 	toolbarLayout=(LinearLayout) findViewById(R.id.ll_toolbar);
  					
			// The toolbar background colour differs between automatic and manual sync mode.
			if (AppUtils.isSyncModeAuto()){
				toolbarLayout.setBackgroundColor(-286331154);
			}else{
				toolbarLayout.setBackgroundColor(-7829368);
			}
					
			listContainer=(LinearLayout) findViewById(R.id.list_container); 
			Logger.log("ll_list_container inited");
				 		
			addEventLayout=(LinearLayout) findViewById(R.id.ll_add_event);  
			addContactLayout=(LinearLayout) findViewById(R.id.ll_add_contact);  
		 	addContactLayout.setVisibility(View.VISIBLE);
			addEventLayout.setVisibility(View.VISIBLE);
					
			addNoteLayout=(LinearLayout) findViewById(R.id.ll_add_note);  
			addTaskLayout=(LinearLayout) findViewById(R.id.ll_add_task);  
					
			addContactLayout.setOnClickListener(new LinkpadEListener(this));
		    addTaskLayout.setOnClickListener(new LinkpadDListener(this));
			addNoteLayout.setOnClickListener(new LinkpadBListener(this));
			addEventLayout.setOnClickListener(new LinkpadCListener(this));
 					
			titleView =(TextView) findViewById(R.id.tv_title);
			iconView=(ImageView) findViewById(R.id.img_icon);
		}catch (Exception e){
			Logger.log("VCLinkpad SetViews Error:" + e.getMessage());
		}
	}
		
	private void setActivityHeader(){
		actionBar=new ActionBar();
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
     	Display display = getWindowManager().getDefaultDisplay();  
       	View subView = actionBar.createBar(this, R.drawable.links40, getString(R.string.links), 
       			display.getWidth(), display.getHeight(), true);
       	                                        	 
       	mainLayout.addView(subView); 
 		actionBar.setItemListener(new LinkpadHeaderActionListener(this));
		actionBar.setMenuListener(new LinkpadCallback(this));
    	try{
	  		actionBar.getLeftButton().setOnClickListener(new LinkpadBackListener(this));
	   	}catch (Exception e){
	    		Logger.log("setActivityHeader SetBack Error:" + e.getMessage());    	
	   	}  
	}

	/**
	 * Rebuilt on each call so item 6 is labelled by the current showChildren; the SMS action
	 * appears only on devices with telephony.
	 */
	final void buildActionMenu(){
		try{
			actionBar.clearActions();
			actionBar.addActionWithIcon(2, R.string.refresh, R.drawable.refresh32);
			actionBar.addActionWithIcon(3, R.string.email_to_links, R.drawable.email32);
			if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)){
				actionBar.addActionWithIcon(4, R.string.sms_to_links, R.drawable.sms32);
			}
			actionBar.addActionWithIcon(5, R.string.sort_by, R.drawable.sort32);
			if(showChildren){
				actionBar.addAction(6, R.string.links_show_child);
			}else{
				actionBar.addAction(6, R.string.links_show_parent);
			}
			actionBar.addAction(7, R.string.clearall);
		}catch (Exception e){
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}

	/**
	 * Selects the row in the table for itemType and shows its title. For contacts, API level 1
	 * uses fullName and other levels compose the name by the sort setting. Any error, such as a
	 * missing row, is only logged, which leaves the header blank.
	 */
	private void fillHeader(){
		try{ 
			switch (itemType){ 
				case 0: {
					database.selectRow("events", rowId);
		   			String titleText = database.getField("title");    					  
					titleView.setText(titleText);  
				} break;
				case 1: {
					database.selectRow("tasks", rowId);
		   			TaskItem taskItem = new TaskItem();
		   			database.readTask(taskItem, false); 
					titleView.setText(taskItem.subject);    
				} break;
				case 2: {
		   			database.selectRow("contacts", rowId);
		   			Contact contactItem = new Contact(); 
		   			database.readContact(contactItem, false);
					String title = "";
					if (AppUtils.getContactApiLevel() == 1){
						title = contactItem.fullName; 
					}else{
 						title = AppUtils.getContactName(AppSettings.getContactsSortBy(database), contactItem.firstName, 
		        				contactItem.middleName, contactItem.lastName, contactItem.company);
					}
			    	titleView.setText(title); 
				} break;
				case 3: {
					database.selectRow("notes", rowId);
		   			String titleText = database.getField("title");    					  
			  		titleView.setText(titleText);   
				} break;   
			} 		
			switch (itemType){
				case 0: iconView.setImageResource(R.drawable.cal24);
				 	break;
				case 1: iconView.setImageResource(R.drawable.tickcompleted1);
			 		break;
				case 2: iconView.setImageResource(R.drawable.contacts24);
			 		break;
				case 3: iconView.setImageResource(R.drawable.note24);
				 	break;	
			}   
		}catch (Exception e){ 
			Logger.log("fillHeader Error:" + e.getMessage()); 
		}  
	}
		
  	/**
  	 * The older thread is only flagged through aborted and not interrupted; forceQuery is passed
  	 * on to the new thread unchanged.
  	 */
  	void fillData(boolean forceQuery){
 		try{	 			
 			Logger.log("fillData isRebuild:" + forceQuery);
 			if (fillDataThread !=null) fillDataThread.aborted=true;
			fillDataThread = new LinkpadFillThread(this, handler, forceQuery);
			fillDataThread.start(); 
		 }catch (Exception e){}
 	}
  
  	/**
  	 * Links without an x_links_lmt tag count as old style. They are converted by convertOldLinks
  	 * and stored back as x_links_lmt(now) followed by x_links(converted), or the timestamp alone
  	 * if the conversion is empty. Null or empty input, and any failure, give back the input
  	 * unchanged.
  	 */
  	private String convertLinksIfNecessary(String linksToConvert){
  		try{
 			Logger.log("convertLinksIfNecessary strLinks:" + linksToConvert);
			String newStr=linksToConvert;
  			if(AppUtils.isNullOrEmpty(linksToConvert)) return linksToConvert;
   			 
  			String strLastModified=AppUtils.extractVcTagValue(linksToConvert, "x_links_lmt");
  			if(AppUtils.isNullOrEmpty(strLastModified)){ 
   				String oldStyleLinks=database.convertOldLinks(linksToConvert);
	  	 		String strToSave=AppUtils.wrapXMLField("x_links_lmt", AppUtils.getUtcTimestamp());  
	  	 		if(!AppUtils.isNullOrEmpty(oldStyleLinks)){
	   	  	 		strToSave+=AppUtils.wrapXMLField("x_links", oldStyleLinks);  		
				}	 
 				Logger.log("convertLinksIfNecessary strToSave:" + strToSave);  
   				database.updateLinks(rowId, this.itemType, strToSave);
	  	 		newStr=strToSave; 
	  	 	} 
			return newStr;
		}catch (Exception e){
  			Logger.log("convertLinksIfNecessary Error:" + e.getMessage());    
  		}
		return linksToConvert;
  	}
  	
	/**
	 * The slide transition is applied only above Eclair.
	 */
	final void applySlideTransition(){ 
	    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR){
	    	WidgetHelper.applySlideRightTransition(this);
	  	}
	}
	
	 
	private void applyLinkSettings(){
		AppUtils.startPasswordLogin(this, database);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){  
 	 		String strTmpLinks= LinkUtils.getLinksFromBuffer(linkItems);
									 			
			Logger.log("onKeyDown strTmpLinks:" + strTmpLinks);
			Logger.log("onKeyDown strLinks:" + linksText);
			if (!AppUtils.isEqualNullSafe(strTmpLinks, linksText)){
				Bundle bundle = new Bundle();
	    		Intent intent = new Intent();
    		   	intent.putExtras(bundle);
    		   	intent.putExtra("LINKS", strTmpLinks);
    		   	setResult(RESULT_OK, intent);
 				finish();
 				return true;
			}
 		}
		 
		return super.onKeyDown(keyCode, event);
	}
	
 
	/**
	 * Removes the old views and builds a new ExpandableListView and adapter over linkItems on
	 * every call; it dismisses the loading dialog even if building failed.
	 */
	final void refreshList(){
		  
		try{
			Logger.log("VCLinkpad RefreshList 1");
 			listContainer.removeAllViews();
	 		Logger.log("VCLinkpad RefreshList 2");
			expandableList=new ExpandableListView(this);	 
			expandableList.setGroupIndicator(null); 
			Logger.log("VCLinkpad RefreshList 3");
			expandableAdapter= new LinksExpandableAdapter(database, this, 
					linkItems, showChildren);
	  		Logger.log("VCLinkpad RefreshList 4 expAdapter inited");
    		expandableList.setAdapter(expandableAdapter);
    		
    		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams( 
    	 			LinearLayout.LayoutParams.MATCH_PARENT,  
    	 			LinearLayout.LayoutParams.MATCH_PARENT, 1);  
    		    
    		layout.setMargins(5, 0, 5, 0);
    		listContainer.addView(  	 
     				expandableList,layout);
      			
     		expandableList.setDivider(null);
     		expandableList.setDividerHeight(0);
 			expandableList.setCacheColorHint(Color.TRANSPARENT);
 			
 			if(showChildren){
 				toolbarLayout.setVisibility(View.GONE);
 			}else{	
 				toolbarLayout.setVisibility(View.VISIBLE);
 			}
 			
 		}catch (Exception e){
			Logger.log("VCLinkpad RefreshList Error:" + e.getMessage());
 		} 
		
 		try{
			if (loadingDialog!=null) loadingDialog.dismiss();
		}catch (Exception e){}	 		 	 	
 	}	
  
	/**
	 * Reloads first, then dismisses the progress dialog; a dismiss failure is ignored.
	 */
	final void finishLoading(){  
		reloadData();	
		try{
			progressDialog.dismiss();
		}catch (Exception e){}	
	}   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode 3 from any child, or anything other than RESULT_OK for request 109, is passed
		// on as 3 and finishes this activity. The checks below still run after finish.
		if((resultCode == 3) || (requestCode == 109 && 
				resultCode != RESULT_OK)){  
 	        setResult(3, new Intent());  
			finish();
		} 
			
		// Requests 4 to 7 are the pickers started by the open*ForLink methods: 4 contacts, 5
		// calendar, 6 notes, 7 tasks.
		if(resultCode == RESULT_OK && (requestCode == 4
				   || requestCode == 5 || requestCode == 6
				   || requestCode == 7)){
			try{
		 		Bundle extras=data.getExtras();
				String rowIds = extras.getString("ROWIDS");
				// This local shadows the field: it is the kind of the picked items, while the
				// field is this item's kind.
				int itemType =	extras.getInt("ITEM_TYPE"); 
				addMultiLinks(rowIds, itemType);
			}catch (Exception e){
				Logger.log("onActivityResult Error:" + e.getMessage());  
			}
		}
		
		// 	we just added contacts or notes or other items to this item.
 			
  		if(resultCode == RESULT_OK && (requestCode == 101 
				|| requestCode == 102 
				|| requestCode == 103
 					|| requestCode == 104)){
			try{
				 
				// Clearing the map makes executeDisplayQuery rebuild it from the stored links
				// during the reload.
				linkedGuids=null;
				reloadData();
			}catch (Exception e){
				Logger.log("onActivityResult Error:" + e.getMessage());
			}
		}
	}
	
	 
  	
	final void openContactpadForLink(){
		Intent i = new Intent(VCLinkpad.this, VCContactpad.class);
		i.putExtra("SELECT_LINK", true);
		startActivityForResult(i, 4);	
	}
	
	final void openTaskpadForLink(){
		Intent i = new Intent(VCLinkpad.this, VCTaskpad.class);
		i.putExtra("SELECT_LINK", true);
		startActivityForResult(i, 7);	
	}
	
 
	final void openCalendarForLink(){
		Intent i = new Intent(VCLinkpad.this, VCCalendar.class);
		i.putExtra("SELECT_LINK", true);
		startActivityForResult(i, 5);	
	}
	
 
	final void openNotepadForLink(){
		Intent i = new Intent(VCLinkpad.this, VCNotepad.class);
		i.putExtra("SELECT_LINK", true);
		startActivityForResult(i, 6);	
	}
	
	/**
	 * Request codes 8 and 9 are not among those onActivityResult handles.
	 */
	private void emailLinks(){
  		clearPendingState();
		LinkUtils.startLinkContactsEdit(this, 8, rowId, itemType, null);
	}
	
	private void smsLinks(){
  		clearPendingState();
		LinkUtils.startLinkContactsSelect(this, 9, rowId, itemType, null);
	}

  	private void clearPendingState(){

  	}

	/**
	 * Stores only a fresh timestamp with no x_links, which leaves the stored links empty. The sync
	 * message is sent only when getIpAddresses returns true, and needsSave is cleared so onDestroy
	 * does not send again.
	 */
	private void clearAllLinks(){
		String strTmpLinks=AppUtils.wrapXMLField("x_links_lmt", AppUtils.getUtcTimestamp());
		Logger.log("linkMultiItems strTmpLinks: " + strTmpLinks);
		database.updateLinks(rowId, itemType, strTmpLinks);
		if (AppUtils.getIpAddresses(database.ipAddresses)){
			SyncMessageSender.sendItemWhenUpdate(database, 
					AppUtils.mapViewTypeToId(itemType), rowId, null);
			needsSave = false;
		}
	}

	/**
	 * Requeries the existing adapter in place, and does nothing before refreshList has created
	 * one.
	 */
	void refreshView(){
		try{
			Logger.log("VCLinkpad RefreshView 0");
			if (expandableAdapter==null){ 
				Logger.log("VCLinkpad expAdapter is null, do nothing");
			}else{
				expandableAdapter.requery(linkItems); 
   				Logger.log("VCLinkpad RefreshView 1");
 				expandableAdapter.notifyDataSetChanged();
				Logger.log("VCLinkpad RefreshView 2");
 			}
		}catch (Exception e){
			Logger.log("RefreshListView Error:" + e.getMessage());
		}
	}
	
	/**
	 * Removes each parsed guid that is a key in linkedGuids and saves only if at least one was
	 * removed. With a null map, as in the child view, nothing is removed or saved, and errors are
	 * swallowed.
	 */
	private void removeGuidsFromLinks(String strGuids){
		try{
			Logger.log("RemoveGuidsFromLinks guids:" + strGuids);
			if (linkedGuids!=null){
				boolean itemRemoved = false;
				ArrayList<String> aGuids=LinkUtils.parseGuids(strGuids);
				Logger.log("aGuids Size:" + aGuids.size()); 
				for (int i=0;i<aGuids.size();i++){
					if (linkedGuids.containsKey(aGuids.get(i))){
				    	linksChanged=true;
			    		linkedGuids.remove(aGuids.get(i));
			      		Logger.log("Item removed :" + aGuids.get(i));
			     		itemRemoved=true;	
					} 
 				}
				if (itemRemoved) saveLinks();	
			}
		}catch (Exception e){
		}
	}
	
 
	/**
	 * The position indexes linkItems in its sorted order. Guids are removed and saved before the
	 * item leaves the buffer, and an out-of-range position is only logged.
	 */
	public void deleteRow(final int rowPosition){
		try{	  
   	   		final LinkItem linkItem=linkItems.get(rowPosition);
   	   		removeGuidsFromLinks(linkItem.link);
 			linkItems.remove(rowPosition);
 			refreshView();
 			needsSave=true; 
		}catch (Exception e){
			Logger.log("clickDeleteRow Error:" + e.getMessage());
		}
	}
	    
 	private void addMultiLinks(String rowIds, int itemType){
 		try{ 			 
 	   		Logger.log("AddMultiLinks newItems:" + rowIds);
 	   		Logger.log("AddMultiLinks itemType:" + itemType);
 	   		
	 		// linkMultipleItems writes the new links to the database; the buffer is then reloaded
	 		// from storage rather than edited in memory.
	 		boolean bLinked=LinkUtils.linkMultipleItems(this.database, rowId, this.itemType, rowIds, itemType);
	 		// The stored links changed: the guid map is rebuilt from them, or a removal would miss them.
	 		linkedGuids=null;
	 		executeDisplayQuery();
	 		Logger.log("AddLink Buffer size:" + linkItems.size());
	 		Collections.sort(linkItems, new LinkItemComparator());
			refreshView();	
	 			
			if(bLinked){
				needsSave=true;		
			}
 		} catch(Exception e){	 		 			
 			Logger.log("AddMultiLinks Error: "+e.getMessage());
 		}
   	} 
   	
 	   
	 
	/**
	 * Concatenates the non-null map values in TreeMap key order. For example, values "A" and "B"
	 * give x_links_lmt(now) + x_links("AB"), and an empty map gives the timestamp alone. A null
	 * map fails and is only logged.
	 */
	private void saveLinks(){
		try{
			Logger.log("saveLinks  mLinkedGuids.size():" + linkedGuids.size());
			String strTmpLinks="";
			for (Iterator<String> itr=linkedGuids.values().iterator(); itr.hasNext();){
				final String strGuids=itr.next();
				if (strGuids!=null){
					Logger.log("saveLinks strGuids:" + strGuids);
					strTmpLinks+=strGuids;
				} 
			}  
			Logger.log("saveLinks strTmpLinks:" + strTmpLinks); 
			String newLinks="";
		 	String strLimit=AppUtils.getUtcTimestamp();
			newLinks=AppUtils.wrapXMLField("x_links_lmt", strLimit);
			if(strTmpLinks.length()>0) newLinks+=AppUtils.wrapXMLField("x_links", strTmpLinks);  			
			database.updateLinks(rowId, itemType, newLinks);
			Logger.log("saveLinks newLinks:" + newLinks);		
		}catch (Exception e){
			Logger.log("saveLinks Error:" + e.getMessage());
		}
	}
	   
  	@Override
	protected void onRestart(){
		super.onRestart();
 		try{
			if (expandableList!=null){ 
				expandableList.setVisibility(View.VISIBLE);		    	
	    	} 
		}catch (Exception e){
			Logger.log("onRestart Error:" + e.getMessage());	
		}

  	}

 	@Override  
  	protected void onPause(){
 		try{
			if (listView!=null){
				listView.setVisibility(View.GONE);
			}
	    	
		}catch (Exception e){}  
		super.onPause();
	}
  	
 	@Override
	protected void onResume(){
 		try{
			listView.setVisibility(View.VISIBLE);
 		}catch (Exception e){
 		}
		// Asks for the password again if the screen went off while this activity was away.
		if(ScreenReceiver.wasScreenOff()){
   			applyLinkSettings();				
    	} 
 		super.onResume();
  
	}

	@Override  	
  	protected void onStop(){
 		super.onStop();
		try{
			if (expandableList!=null){ 
				expandableList.setVisibility(View.GONE);
	  		}	
 		}catch (Exception e){
			Logger.log("onStop Error:" + e.getMessage()); 		
 		}
	}
   	
  	@Override
	protected void onDestroy() { 
  		super.onDestroy();
  		try{	   
			// Everything runs in one try, so a failure at any step skips the steps after it,
			// including closing the database.
			if (needsSave){
				if (AppUtils.getIpAddresses(database.ipAddresses)){
					SyncMessageSender.sendItemWhenUpdate(database, 
							AppUtils.mapViewTypeToId(itemType), rowId, null	);
				}
			}
 	   
			SearchHistory.save(this);
	   		if (screenReceiver!= null) unregisterReceiver(screenReceiver);
			if (database != null){
				database.close();
				database = null;
			} 
	   		licenseChecker.a(); 
  		}catch (Exception e){}
 	}
  	     
 	@Override
	public void onSaveInstanceState(Bundle outState) {
         // Save state
		Logger.log("VCLinkpad onSaveInstanceState"); 
  		// This flag is what onCreate reads to defer loading to onRestoreInstanceState.
  		outState.putBoolean("isResumedActivity", true);
  		
   		super.onSaveInstanceState(outState);
 	}

 	/**
 	 * Clears the buffer, then loads either child links, unconverted and without a guid map, or
 	 * this item's own links. The own links are converted, and linkedGuids is built only when it is
 	 * null, so an existing map survives reloads.
 	 */
 	final void executeDisplayQuery(){
		try{ 
			linkItems.clear();
		
   			if(showChildren){ 
   				linksText=database.getChildLinks(rowId, itemType);	
   			}else{
 	    		linksText = database.getLinks(rowId, itemType);
 				linksText=convertLinksIfNecessary(linksText);
 		   			if(linkedGuids == null){  		   			
 			      		linkedGuids =new  TreeMap<String, String>();
			      		LinkUtils.linksToBuffer(linksText, linkedGuids); 
			      	}
   			}
 		
			Logger.log("ExecuteDisplayQuery strLinks:" + linksText);
			database.loadLinkItems(linkItems, linksText); 
 		
			// links stored without guids are rebuilt from their row id
			for(int i=0;i<linkItems.size();i++){
				// Items without x_guids get their link rebuilt with a remapped type: item type
				// 3→1, 1→3, 0→2, 2→4. For example, an item of type 1 gets buildLink(3, rowId), and
				// any other type keeps its link.
				String strGuids =AppUtils.extractVcTagValue(linkItems.get(i).link, "x_guids");
	    		if(AppUtils.isNullOrEmpty(strGuids)){
	    			int type=-1;
	    			if(linkItems.get(i).getType()==3) type=1;
					if(linkItems.get(i).getType()==1) type=3;
					if(linkItems.get(i).getType()==0) type=2;
					if(linkItems.get(i).getType()==2) type=4;
					if(type>=0){
						final String newLink = database.buildLink(type, linkItems.get(i).getRowId());
	    				linkItems.get(i).link=newLink;
			    	}
	    		}
			}
 		 	Collections.sort(linkItems, new LinkItemComparator());
		}catch (Exception e){
  			Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
		}
	}
   	 
}
