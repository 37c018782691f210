/*
 * Shows one calendar event read-only in the main tab's content pane and launches the screens that
 * act on it. openEditPage does the main work: it moves the ContactDatabase to the event row, reads
 * it into eventItem, has CalendarEventHelper build the view into frame, and then adds send and
 * link buttons to the view tagged HEADER. updateContent, refreshByGuid and onActivityResult all
 * lead back into openEditPage, so they reuse the rowId and orgDate that an earlier openEditPage
 * call stored. onCreateView must run first, because it opens the database and finds frame.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentEvent extends Fragment {

	
    int selectType = 2;
    
    /**
     * Date the event was opened for. Kept so that reloads after an edit, the edit screen and
     * delete all get the same value.
     */
    String orgDate = "";
    
	private ContactDatabase database;
    private String contentDesc="";
    
    CharSequence[] labels = null;
	int[] itemIcons = null;
	
	/**
	 * Row of the shown event in the events table. -1 means the pane is empty, and refreshByGuid
	 * then ignores every broadcast.
	 */
	long rowId = -1;
	boolean dirty = false;
	boolean isNewItem = true;
	String title = "";
	String subject = "";
	private ActionMode actionMode;
    boolean isRefreshing = false;
    boolean isPaused = false;
    String pendingGuid = null;
    LinearLayout extraLayout = null;
    LinearLayout extraLayout2 = null;

    
    LinearLayout frame = null;

    /**
     * True only when the event row has links; it decides whether showSendDialog offers a third
     * choice.
     */
    boolean emailEnabled;
    
    ImageView toggleImage;
	
    EventData eventItem;

	 private String savedText = "";
	
	/**
	 * Text returned by CalendarEventHelper.fillReadOnly. It is handed to the link-contacts editor
	 * after a group is picked (request code 3).
	 */
	String shareInfo = "";
	
	 /**
	  * Opens the search pad in group-select mode. The pick returns to onActivityResult under
	  * request code 3, which opens the link-contacts editor with shareInfo.
	  */
	 void startGroupSelect(int selType)
	 {
		 selectType = selType;
		 
    	 Intent myIntent = new Intent(getActivity(),
                 VCSearchpad.class);
    	 
    	 myIntent.putExtra("TITLE", getString(R.string.select_links));
    	 myIntent.putExtra("SELECT", true); 
    	 myIntent.putExtra("GROUP", true); 	
    	 	 
         startActivityForResult(myIntent, 3);

	 }
	
	/**
	 * Opens the event editor for rowId under request code 101. On RESULT_OK, onActivityResult
	 * reloads this pane and the main list.
	 */
	private void openEditEvent(boolean exitOnEdit)
	{
		try
		{
    	 Intent myIntent = new Intent(getActivity(),
                 VCEventpad.class);
    	 myIntent.putExtra("ORG_DATE", orgDate);
    	 
         myIntent.putExtra("ROWID", Long.toString(rowId));
         myIntent.putExtra("ACTION", "EDIT");
         myIntent.putExtra("EXIT_ON_EDIT", true);
         myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         startActivityForResult(myIntent, 101);
         
		}catch(Exception ex)
		{
		         	
	         Logger.log("OpenEditNote Error:" + ex.getMessage());
		}  
		
	}
	
    /**
     * The array length follows emailEnabled: with links there are 3 choices (send, select links,
     * email to links), without links there are 2. ContentEventOptionsDialogListener receives the
     * chosen index.
     */
    final void showSendDialog()
    {

    	final CharSequence[] sendLabels = new CharSequence[emailEnabled ?3:2];
    	
    	sendLabels[0] = getString(R.string.send);
    	sendLabels[1] = getString(R.string.select_links);
    	
    	if(emailEnabled)
    		sendLabels[2] = getString(R.string.email_to_links);

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  

    	builder.setTitle(R.string.send_email);
    	 
    	builder.setItems(sendLabels, new ContentEventOptionsDialogListener(this));
    	
    	builder.create().show();

    }	
	
    
    /**
     * Request code 2: on RESULT_OK, onActivityResult re-reads the event so link changes appear.
     */
    final void openLinkPad()
    {
   	 Intent myIntent = new Intent(getActivity(),
             VCLinkpad.class);
   	 
   	 myIntent.putExtra("ITEM_TYPE", 0); 
   	 myIntent.putExtra("ROWID", rowId);
   	 	

          startActivityForResult(myIntent, 2);
   
      
    }
    
    
    
    /**
     * Clears the pane only when the removed row is the one on screen, so deleting another item
     * leaves this view untouched.
     */
    public void resetScreenIf(long selectedRowId)
    {
    	try
    	{
    		if(rowId==selectedRowId)
    		{
        		frame.removeAllViews();
        		rowId = -1;
        		contentDesc="";
    		}	
        
    	}catch (Exception ex){
    		
    		Logger.log("ResetScreenIf Error:"+ ex.getMessage());
    	}
    	
    }  
    
    
    protected void openEditPage(long itemId, String origDate )
    {
    	
    	try
    	{
    		
    		// rowId and isNewItem are set before the row check. For a missing row, rowId already
    		// points at the requested id while the old view stays in frame.
    		this.orgDate = origDate;
    		
    		Logger.log("OpenEditEventPage:" + itemId);
    		
            isNewItem = false;
            rowId = itemId;
            
  		
    		database.moveToItem("events", rowId);
    		// A count of zero means the row is gone. The method returns and leaves the previous
    		// content displayed.
    		if(database.getRowCount()<=0)
        		return;
    		
    		eventItem = new EventData();
    		
    		database.readEvent(eventItem, true);
    		
    		
    		boolean hasFrEvents = !AppUtils.isNullOrEmpty(database.getLinks());
    		
    		shareInfo = CalendarEventHelper.fillReadOnly(database, eventItem, getActivity(), this, 
    				frame, title, orgDate, hasFrEvents );
    		
    		
    		// The header buttons sit in their own try block. A missing HEADER view only skips the
    		// buttons, and contentDesc is still set below.
    		try
    		{
     		
            	LinearLayout ll_header = (LinearLayout) frame.findViewWithTag("HEADER");
    		
            	
            	LinearLayout ll_bt1 = AppUtils.createIconButton(getActivity(), -1);
            	toggleImage = (ImageView) ll_bt1.findViewWithTag("img");
            	ll_bt1.setOnClickListener( new ContentEventLinkPadClickListener(this));
            	
            	
            	LinearLayout ll_bt2 = AppUtils.createIconButton(getActivity(), -1);
            	ImageView iv_sendMail = (ImageView) ll_bt2.findViewWithTag("img");
            	ll_bt2.setOnClickListener( new ContentEventSendClickListener(this));
            	
            	// The send button is added before the links button, so send comes first in the
            	// header.
            	ll_header.addView(ll_bt2);
            	ll_header.addView(ll_bt1);
            	            		
            	
            	LinkUtils.enableEmail(true, iv_sendMail);
            	
            	// The link icon and emailEnabled both follow whether the row has links.
            	if( AppUtils.isNullOrEmpty(database.getLinks()))
            	{
            		LinkUtils.enableLinks(false, toggleImage);
            		emailEnabled = false;
            	}
            	else
            	{
            		LinkUtils.enableLinks(true, toggleImage);
            		emailEnabled = true;
            	}
            	
            	
       		
    		}catch(Exception ex)
    		{
    		}
    		
            
            contentDesc = eventItem.description;
            
            		
    	}catch (Exception ex)
    	{
    		Logger.log("OpenEditPage Error " + ex.getMessage() );
    	}	

    }


    /**
     * An item change broadcast ("refresh") reloads the event shown when its row id matches.
     */
    public void refreshByGuid(String action, String guid, int itemType, long itemId)
    {
        // Ignores actions other than "refresh", an empty pane (rowId < 0) and other rows. The guid
        // is not compared.
        if (!"refresh".equals(action) || rowId < 0 || itemId != rowId)
            return;
        updateContent(rowId, null, orgDate);
    }


    /**
     * itemId -1 reloads the current rowId; any other id switches the pane to that event. An open
     * action mode is finished first. MainTabActivity is then told about itemId as passed (possibly
     * -1), with content type 2.
     */
    void updateContent(long itemId, String saveTitle, String origDate)
    {
        if(saveTitle!=null)
        	title = saveTitle;

        if(actionMode!=null)
        	actionMode.finish();

        if(itemId==-1)
        	openEditPage(rowId, origDate);
        else
        	openEditPage(itemId, origDate);


    	((MainTabActivity)getActivity()).onContentUpdated(itemId, 2);
    	
    }

	
	 /**
	  * Deletes through eventItem with orgDate, so openEditPage must have loaded the event first.
	  * On success the pane is cleared and rowId returns to -1. Failures, including a null
	  * eventItem, are logged and the screen is left as it was.
	  */
	 public void executeDelete(boolean deleteChildren)
	 {
		try
		{
            ItemDetails pendingItem = new ItemDetails();
    		eventItem.delete(database, deleteChildren, orgDate, null, pendingItem);	
    		
    		frame.removeAllViews();
    		rowId = -1;
    		contentDesc = "";

    	}catch (Exception ex)
    	{
    		Logger.log("ExecuteDelete Error:" + ex.getMessage() );
    	}
	 }
	 	
	 /**
	  * Returns false when no event has been loaded, because the exception from the null eventItem
	  * is caught.
	  */
	 public boolean canDelete()
	 {
		 try
		 {
			 return eventItem.isDeletable();
		 }catch (Exception ex )
		 {
		}

		 return false;
	 }
    
    
    /**
     * Example: a 60-character description returns its first 50 characters plus "...". Null, or any
     * failure, gives an empty string.
     */
    public String getContentDesc()
    {
    	try
    	{
    		if(contentDesc==null)
    			return "";

    		if(contentDesc.length() > 50)
    			return contentDesc.substring(0, 50) + "...";

    		return contentDesc;
    		
    	}catch(Exception ex) {
    		
    		Logger.log("getContentDesc Error:" + ex.getMessage() );
  	    }

    	return "";
    }	  

	
	public void editEvent()
	{
		openEditEvent(true);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("VCO", "ContentEvent onActivityCreated");
	}

	/**
	 * Request codes: 101 is the event editor, 2 the link pad, 3 the group search.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			if ( requestCode == 101 && resultCode == Activity.RESULT_OK )
			{
				if( requestCode == 101 )
				{
					updateContent(-1, null, orgDate);
					
				}
				
		    	((MainTabActivity)getActivity()).refreshList(-1);
				
			}
		
            if ( requestCode == 2 && resultCode == Activity.RESULT_OK )
            {
            	openEditPage(rowId, orgDate );
            }
            
            if ( requestCode == 3 )
            {
                if ( resultCode == Activity.RESULT_OK )
                {
                	// data is read only on RESULT_OK. A null data there throws, and the exception
                	// is caught and logged.
                	Bundle extras = data.getExtras();
                	
					long linkRowID = extras.getLong("ROWID");
					int nodeType = extras.getInt("ITEM_TYPE");
					
					Logger.log("ACTIVITY_SELECT_GROUP: rID:" +linkRowID);
					
					Logger.log("ACTIVITY_SELECT_GROUP: itemType" + nodeType);
					
					
					LinkUtils.startLinkContactsEdit(getActivity(),
							4, linkRowID, nodeType,  shareInfo);
					
					
                }
            }
            
            
        }catch (Exception ex)
        {
        	Logger.log("onActivityResult Error:"+ex.getMessage());
        }
	
	}

	/**
	 * Stores the long-pressed TextView's text with AppUtils.setTag and offers a single Copy item
	 * with id 100. A view that is not a TextView throws, and the error is logged.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{

		try
		{
		
		menu.clear();
		
		TextView tv = (TextView) v; 	
		      
		AppUtils.setTag(tv.getText().toString());
		
		menu.add(0, 100, 0, R.string.copy);
		}catch(Exception ex)
		{
			Logger.log("onCreateContextMenu Error:"+ ex.getMessage());
		
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("VCO", "ContentEvent onCreateView");
		
		// The database is opened only once per fragment instance; a recreated view reuses the open
		// one.
		if (database == null) {
			database = new ContactDatabase(getActivity());
			database.open();
		}
		
		// The reminder labels and their minute values are reloaded each time the view is created.
		labels =  AppUtils.getReminderOptions(getActivity());
		
		itemIcons = AppUtils.getReminderMinutesOptions();
		
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.tab_content_frame, null);
		
		frame = (LinearLayout) ll.findViewById(R.id.tab_frame);
		
		return ll;
	}

}
