/*
 * Shows one task in the main tab's content pane, with an attachment strip, a comments section and
 * a list of the friends the task is shared with. onCreateView opens the database and connects the
 * HorizontalListView to an AttachmentAdapter. openEditTaskPage then loads the task row, reloads
 * its attachments, has TaskDisplayHelper build the detail view into frame and adds header buttons.
 * updateContent, refreshByGuid and onActivityResult call back into the same loaders, so item,
 * taskId and the layouts found by tag are shared among them. handleImportResult and
 * addToAttachList bring files in; importFile then starts a NotifyThread that is given
 * ContentTaskHandler.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MessageHelper;

public class ContentTask extends Fragment {


	
	ContactDatabase database;
	
    private String title="";
    private String contentDesc="";
	
	/**
	 * -1 means no task is shown. openEditTaskPage sets it back to -1 when the row is missing, and
	 * openEditTaskDetail then does nothing.
	 */
	public long taskId = -1;
    
    boolean isNewTask = true;

    
    int selectType=2;
	
    String pendingName = "";
    
    /**
     * The loaded task. refreshFriends, refreshComments, refreshByGuid and showShareMenu read it,
     * so they depend on an earlier successful openEditTaskPage.
     */
    TaskItem item;
    
    boolean isFlagged = false;
    
    boolean isSyncing = false;
    
    String pendingGuid = null;
    LinearLayout spareLayout = null;
    LinearLayout spareLayout2 = null;
    LinearLayout frame = null;
    
    /**
     * Found by tag in the view that TaskDisplayHelper builds. Both are null until then, and the
     * refresh methods return early while they are null.
     */
    LinearLayout commentsLayout;
    LinearLayout friendsLayout;
    
    ProgressDialog progressDialog;
    
    String shareInfo = "";
    
    
    private ActionMode actionMode;
    
    HorizontalListView attachList;
    /**
     * Replaced on every openEditTaskPage. The adapter is given the new file list each time, so the
     * strip shows the current task's files.
     */
    ItemAttachments attachments = null;
    AttachmentAdapter attachAdapterSource = null;
    boolean attachmentsChanged = false;
    boolean emailEnabled;
	
	
	
	/**
	 * Opens the search pad in group-select mode. The pick returns under request code 3, and
	 * onActivityResult passes it to the link-contacts editor with shareInfo.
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
     * Offers 3 choices when the task has links and 2 otherwise. ContentTaskChoiceListener receives
     * the chosen index.
     */
    final void showSendDialog()
    {

    	final CharSequence[] items = new CharSequence[emailEnabled ?3:2];
    	
    	items[0] = getString(R.string.send);
    	items[1] = getString(R.string.select_links);
    	if(emailEnabled)
    		items[2] = getString(R.string.email_to_links);

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  

    	builder.setTitle(R.string.send_email);
    	 
    	builder.setItems(items, new ContentTaskChoiceListener(this));
    	
    	builder.create().show();

    }
    
    /**
     * Hands the task id to LinkUtils.showLinkMenu with item type 1 and empty text.
     */
    final void shareTask()
    {
    	
    	LinkUtils.showLinkMenu( getActivity(), taskId,
    			1, 
    			"");
    	
    }
    
    protected void openEditTaskPage(long itemId)
    {
    	try{
    		
     		Logger.log("OpenEditTaskPage:" + itemId);
     		
     		// Attachments are reset and the strip hidden before the row check, so a missing task
     		// leaves an empty, hidden strip.
     		attachments = new ItemAttachments(getActivity());
     		attachAdapterSource.setItems(attachments.attachedFiles);
     		attachList.setVisibility(View.GONE);
     		
            isNewTask = false;
            taskId = itemId;
    		// For a missing row, the frame is hidden and taskId returns to -1, which leaves the
    		// pane marked empty.
    		database.moveToItem("tasks",itemId);
    		if(database.getRowCount()<=0)
    		{
    			frame.setVisibility(View.INVISIBLE);
    			taskId = -1;
        		return;
    		}

    		frame.setVisibility(View.VISIBLE);
    		
    		item = new TaskItem();
    		
    		database.readTask(item, true);

    		
        	// Both attachment loaders get type 3 and the task's stored file lists.
        	attachments.attachedFilesToBuffer(itemId, 3, 
        			item.attachFiles, false);
        	
        	// The deleted files are kept so that saving the attachments keeps them for the sync.
        	attachments.loadFilesFromXml(itemId, 3, 
        			item.deleteFiles, attachments.deletedFiles, false, true);
        	
        	// The strip was set GONE above, so hideAttachList returns at once. With files,
        	// FinishTaskRunnable runs after 300 ms.
        	if(attachments.getAttachedFileCount()>0)
        	{
            	attachList.postDelayed(new FinishTaskRunnable(this), 300L);        		
        	}else
        	{
        		hideAttachList();
        	}
            

    		
    		boolean canShare = !AppUtils.isNullOrEmpty(database.getLinks());
    		
    		shareInfo = TaskDisplayHelper.buildTaskDetailView(database, item, getActivity(),
    				this, frame, title, canShare);
    	 
    		
    		// If the tag is absent, the field becomes null and the matching refresh returns
    		// without drawing.
    		commentsLayout = (LinearLayout) frame.findViewWithTag("ll_comments");
    		refreshComments();
    		
    		
    		friendsLayout = (LinearLayout) frame.findViewWithTag("ll_friends");
    		refreshFriends(false);
    		
    		
    		try
    		{
    		
           		LinearLayout ll_header = (LinearLayout) frame.findViewWithTag("HEADER");
           		
        		// In tab mode the header is hidden, but the buttons are still added to it.
        		if(NetworkUtils.isTabMode(getActivity()))
        			ll_header.setVisibility(View.GONE);
        		
        		
           		
           		// Three buttons are appended in order, microphone, attachment and menu, each with
           		// its own listener that holds this fragment.
           		LinearLayout ll_bt1 = AppUtils.createIconButton(getActivity(),R.drawable.ic_mic32);
           		ll_bt1.setOnClickListener( new ContentTaskButtonClickListener(this));
           		ll_header.addView(ll_bt1);
           		
           		LinearLayout ll_bt1_ar = AppUtils.createIconButton(getActivity(),R.drawable.ic_attachment);
           		ll_bt1_ar.setOnClickListener( new ContentTaskShareClickListener(this));
           		ll_header.addView(ll_bt1_ar);
           		
           		
           		LinearLayout ll_bt2 = AppUtils.createIconButton(getActivity(),R.drawable.ic_menu32);
           		ll_bt2.setOnClickListener( new ContentTaskViewClickListener(this));
           		ll_header.addView(ll_bt2);
           		
           	  		
               	if( AppUtils.isNullOrEmpty(database.getLinks()))
               		emailEnabled = false;
               	else
               		emailEnabled = true;
               	
          		
        		
        	}catch(Exception ex)
        	{
        	}
    		
    		// The pane description comes from the title column of the current row.
    		contentDesc = database.getColumnString("title");

    		
    	}catch(Exception ex){
    		
    		Logger.log("OpenEditTaskPage Error:" + ex.getMessage());
    		
    	}


    }
    
    
    /**
     * The same ConfirmClickListener is attached to both yes and no, and it carries the attachment
     * and its position.
     */
    void showDeleteConfirm(int position, AttachEntity att)
    {
    	
    	DialogInterface.OnClickListener dialogClickListener = 
    			new ConfirmClickListener(this, att, position);  


    	AlertDialog.Builder builder = 
    			new AlertDialog.Builder(getActivity());
    	

    	builder.setMessage(R.string.menu_delete)
    	           .setPositiveButton(R.string.yes, dialogClickListener)
    	           .setNegativeButton(R.string.no, dialogClickListener).show();
    
    	
    }
    
    
    /**
     * Opens a recorder popup anchored to v. Both the recorded-item listener and the dismiss
     * listener hold this fragment.
     */
    void showSendMenu(View v)
    {

    	RecordingQuickAction pCom = new RecordingQuickAction(getActivity(), 
    			1, true);
    	
    	pCom.addRecorder(1);
    	
    	pCom.setOnDismissListener(new ContentTaskSourceDismissListener(this, pCom));
    	
    	pCom.setOnActionItemClickListener(
    			new ContentTaskSourceRecordedListener(this));

    	pCom.showAtAnchor(v);
   	 	pCom.setAnimStyle(4);

    } 
    

    /**
     * Delete (id 1) is always offered. Set as default (id 2) is offered only when there are at
     * least two files, the item is not already first and a task is loaded. Example: with three
     * files, position 0 shows only Delete, while position 2 shows both.
     */
    void showListMenu(View v, AttachEntity att, int position)
    {
	        

	     try
	     {

	    	 RecordingQuickAction pCom = new RecordingQuickAction(getActivity(), 
	    			1, false);


	    	 ListItem listDelete = new ListItem(1, 
	    			getString(R.string.menu_delete),
	    			getResources().getDrawable(R.drawable.delete24));
	    			    		 
	    	 listDelete.setChecked(false);
	    	 pCom.addActionItem(listDelete);

	    	 if(attachments.attachedFiles.size()>1 && position>0 && taskId>=0)
	    	 {	
	    		 // set as main
	    		 ListItem listMain = new ListItem(2, 
	    				getString(R.string.set_as_default),
		    			getResources().getDrawable(R.drawable.check24));
	    		 
	    		 listMain.setChecked(false);
	        	 pCom.addActionItem(listMain);

	    	}
	        	
	         
	    	 pCom.setOnActionItemClickListener(
	    			 new SelectionResultListener(this, att, position));

	    	 pCom.showAtAnchor(v);
	    	 pCom.setAnimStyle(4);



	     }catch (Exception ex)
	     {
	    	 
	    	 Logger.log("showListMenu"
	   		         	+  " Error:" + ex.getMessage());
	    	 
	     }

    } 
    
    /**
     * Popup with one recording row labelled strLabel. SourceReleaseDismissListener receives the
     * popup when it is dismissed.
     */
    void showVoicePlayer(View v, String strLabel)
    {

    	RecordingQuickAction pCom = new RecordingQuickAction(getActivity(), 
    			1, true);
    	
    	pCom.addRecordingRow(1, strLabel);
    	

    	pCom.setOnDismissListener(new SourceReleaseDismissListener(this, pCom));

    	pCom.showAtAnchor(v);
   	 	pCom.setAnimStyle(4);

    } 
    
    /**
     * attachmentsChanged is set before the add, so even a rejected file marks the list as changed.
     * Only when addFile returns true does importFile run. Added files are always marked as not
     * owned here via handleImportResult.
     */
    void addToAttachList(String strFile, boolean ownFile)
    {
    	try
    	{
    		
        	Logger.log("strFile:" + strFile);
        	
    		attachmentsChanged = true;
  		   
    		if(attachments.addFile(strFile, ownFile))
    		{
    			importFile();
    			return;		
    		}
    		
    	}catch (Exception ex )
    	{
    		
     		Logger.log("AddToAttList Error:" + ex.getMessage());  
     		   		
    	}
    }
    
    

    /**
     * scroll moves the strip to its last item, for example to reveal a file that was just added.
     * pushRefresh also reloads the main tab's list.
     */
    void refreshAttachList(boolean scroll, boolean pushRefresh )
    {
    	try
    	{
    		
			attachAdapterSource.notifyDataSetChanged();
			
			if(scroll)
				attachList.scrollToEnd();
			
			if(pushRefresh)
			{
				refreshMainTab();	
			}

    	}catch (Exception ex)
    	{
    		Logger.log("RefreshAttachList Error:" + ex.getMessage());
    	}

    }
    
    /**
     * Links (1), email (3) and share (2) always appear. Send to friend (4), resend (6) and comment
     * (5) each depend on a MessageHelper check of item's share owner, mode, read/write flag and,
     * for comments, guid. The links icon shows whether links exist.
     */
    void showShareMenu(View v)
    {
	        

	     try
	     {

	    	 RecordingQuickAction pCom = 
	    			 new RecordingQuickAction(getActivity(), 1, true);


	    	 ListItem listLink = new ListItem(1, 
	    			 getString(R.string.links),
	    			 getResources().getDrawable(LinkUtils.linksIconRes(!AppUtils.isNullOrEmpty(database.getLinks()))));
	    	 
	    	 pCom.addActionItem(listLink);
	    	
	    	
	    	 ListItem listEmail = new ListItem(3, 
	    			 getString(R.string.email),
	    			 getResources().getDrawable(R.drawable.email32));
	    	 
	    	 pCom.addActionItem(listEmail);
	   
	    	 
	    	 ListItem listShare = 
	    			 new ListItem(2, 
	    					 getString(R.string.share),
	    					 getResources().getDrawable(R.drawable.share32));
    		 
	    	 pCom.addActionItem(listShare);
	    	 
	    	 
	    	 if( MessageHelper.isAllowedSender(getActivity(), item.shareOwner, item.shareMode, item.shareReadWrite))
	    	 {
		    	 ListItem listSend = new ListItem(4, 
		    			 getString(R.string.send_to_friend),
		    			 getResources().getDrawable(R.drawable.share2users));
		    	 
		    	 pCom.addActionItem(listSend);
	  
	    	 }
	    	 
	    	 if( MessageHelper.isOwnerBuddy(getActivity(),item.shareOwner, item.shareMode))
	    	 {
		    	 ListItem listUpdate = new ListItem(6, 
		    			 getString(R.string.resend_item),
		    			 getResources().getDrawable(R.drawable.update_share));
		    	 
		    	 pCom.addActionItem(listUpdate);
	    	 }
	    	 
	    	 if( MessageHelper.isShareModeAllowed(
	    			 getActivity(),item.shareOwner, item.shareMode, item.shareReadWrite, item.guid))
	    	 {
	    	 
		    	 ListItem listComment = new ListItem(5,
		    			 getString(R.string.comment),
		    			 getResources().getDrawable(R.drawable.comment32));
		    	 
		    	 pCom.addActionItem(listComment);
		    	 
	    	 }
	    	 
	 		    	
	    	 pCom.setOnActionItemClickListener(
	    			 new ContentTaskActionListener(this));

	    	 pCom.showAtAnchor(v);
	    	 pCom.setAnimStyle(4);



	     }catch (Exception ex)
	     {
	         	
	         Logger.log("showListMenu"
	       		         	+  " Error:" + ex.getMessage());
	         
	     }

    } 
    
    /**
     * Shows a spinner dialog and then starts NotifyThread with handler. The dialog is kept in a
     * field, so it stays reachable after this method returns.
     */
    private void importFile()
    {

    	try 
    	{

    		progressDialog =
    				new ProgressDialog(getActivity());
	        
    		progressDialog.setProgressStyle(
    				ProgressDialog.STYLE_SPINNER);
	        
    		progressDialog.setTitle(R.string.importing_file);
    		
    		progressDialog.setMessage(
    				getString(R.string.please_wait));
	        
    		progressDialog.show();

			new NotifyThread(this, handler).start();
    		
    		
		} catch (Exception e) {
             

         	 Logger.log("DeleteEvent Error: "
         			+ e.getMessage());
		}	

    }
    
	/**
	 * Created with the fragment, and handed to every NotifyThread that importFile starts.
	 */
	final Handler handler = new ContentTaskHandler(this);
	
	/** Chat presence changed: the friends the task is shared with are shown again. */
	void reloadPresence()
	{
		refreshFriends(true);
	}

	/**
	 * getShareFromDB chooses whether the share list is re-read from the database before the
	 * friends are redrawn.
	 */
	void refresh(boolean getShareFromDB)
	{
		refreshFriends(getShareFromDB);
	}

	/**
	 * Hides the section when the task has no guid, or when it is not shared (shareMode 0) and no
	 * friends were drawn. Example: shareMode 0 with a count of 2 still shows the section.
	 */
	public void refreshFriends(boolean getShareFromDB)
	{

		if( friendsLayout == null)
			return;

		if( AppUtils.isNullOrEmpty(item.guid))
		{
			friendsLayout.setVisibility(View.GONE);
			return;
		}

		if(getShareFromDB)
		{
			// Re-reads item_share_with from the tasks row, so changes saved elsewhere appear.
			String shWith = database.getFieldValue(
					"tasks",
					item.rowId,
					"item_share_with");

			item.shareWith = shWith;

		}

		int count =
				MessageHelper.getFriendsLayout(getActivity(),
						database,
						3,
						item.rowId,

						item.shareWith,
						item.shareOwner,
						item.guid,
						16,
						item.shareReadWrite,
						item.shareMode,
						item.categories,
						true,
						friendsLayout
				);

		Logger.log("ll_friends Count:" + count);


		if(item.shareMode==0 && count==0)
			friendsLayout.setVisibility(View.GONE);
		else
			friendsLayout.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Skipping when already GONE keeps the shrink animation from replaying. showAttachList does the same
	 * for VISIBLE.
	 */
	public void hideAttachList()
	{

		if(attachList==null)
			return;
		
		if(attachList.getVisibility()==View.GONE)
			return;

		
		Animation ani =
				AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_top);
		ani.reset();
		attachList.clearAnimation();
		attachList.startAnimation(ani);
		
		attachList.setVisibility(View.GONE);

		return;
		

	}
	
	
	/**
	 * Ignores request codes that AttachmentUtils does not claim, and empty file results. Request
	 * 506 also calls refreshCapturedImage after the file is added.
	 */
	public void handleImportResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			
			if( AttachmentUtils.isAttachmentRequestCode(requestCode) )
			{	

				String strFile = AttachmentUtils.getReturnFile(getActivity(),
							requestCode,
							resultCode, data);
					
				if(AppUtils.isNullOrEmpty(strFile))
					return;
					
				addToAttachList(strFile, false);
						
					
				if(requestCode == 506)
					AttachmentUtils.refreshCapturedImage(getActivity());

			}
				
		}catch (Exception ex )
		{
			
			Logger.log("Error:" + ex.getMessage());
			
		}

		return;	
	}
	
    
	
	/**
	 * Clears the pane only when the removed row is the task on screen.
	 */
	public void resetScreenIf(long selectedRowId)
    {
    	try
    	{
    		if(taskId==selectedRowId)
    		{
        		frame.removeAllViews();
        		taskId = -1;
        		contentDesc = "";
    		}	
        
    	}catch (Exception ex){
    		
    		Logger.log("ResetScreenIf Error:"+ ex.getMessage());
    	}
    	
    }
	
    /**
     * itemId -1 reloads the current taskId. MainTabActivity is told about itemId as passed, with
     * type 3. Any open action mode is finished first.
     */
    void updateContent(long itemId, String saveTitle)
    {
        try {

            if(saveTitle!=null)
                title = saveTitle;

            if(actionMode!=null)
                actionMode.finish();

            if(itemId==-1)
                openEditTaskPage(taskId);
            else
                openEditTaskPage(itemId);

            ((MainTabActivity)getActivity()).onContentUpdated(itemId, 3);

        }catch(Exception ex)
        {
            Logger.log("updateContent Task Error:" + ex.getMessage());
        }
    }
	
	
	public void refreshByGuid(String refreshAction, String refreshGuid, int refreshType, long refreshRowId)
	{

		Logger.log("ContentTask RefreshByGUID tmpGuid :" + refreshGuid);

		// A missing guid is filled from the row before the action check, so even non-refresh
		// broadcasts can set it.
		if(AppUtils.isNullOrEmpty(item.guid))
		{
			item.guid =
					database.getFieldValue("tasks",
							item.rowId,
							"item_guid");

			Logger.log("item guid :" + item.guid);
		}

		if(refreshAction.compareTo("refresh")!=0)
			return;

		// Matches on guid, or for type 3 on the row id. Only the share fields are copied from a
		// fresh read, and shareOwner is set to the local chat account name, not the stored value.
		if( AppUtils.isEqualNullSafe(item.guid, refreshGuid)
				|| (refreshType == 3 && refreshRowId==item.rowId))
		{

			TaskItem updItem =
					database.getTask(item.rowId, false);

			item.shareOwner =
					ChatSettings.getInstance(getActivity()).getAccountName();

			item.shareMode = updItem.shareMode;

			item.shareReadWrite = updItem.shareReadWrite;


			item.shareWith = updItem.shareWith;

			refreshComments();

			refreshFriends(true);


		}

	}

    /**
     * Hides the section when the task has no guid or no comments were drawn. The task row is
     * passed as type 3 with taskId.
     */
    public void refreshComments()
    {
    	
    	Logger.log("ContentTask RefreshComment te.guid:" + item.guid);
    	
		if( commentsLayout == null)
			return;
		
		if( AppUtils.isNullOrEmpty(item.guid))
		{
			commentsLayout.setVisibility(View.GONE);
			return;
		}
		
			
		int count =
				MessageHelper.getCommentLayout(getActivity(), database, 
						item.guid, 16, commentsLayout, 
						5, 
						item.shareMode,
						3,
						taskId);
		
		Logger.log("GetComment Count:"+count);

		
		if(count<=0)
			commentsLayout.setVisibility(View.GONE);
		else
			commentsLayout.setVisibility(View.VISIBLE);

    }

	
	/**
	 * Returns early when the strip is already visible, so the grow animation does not replay.
	 */
	public void showAttachList()
	{

		if(attachList==null)
			return;
		
		if(attachList.getVisibility()==View.VISIBLE)
			return;
		
		Logger.log("ShowContextMenu");
		
		Animation ani = 
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.grow_from_bottom);
		ani.reset();
		attachList.clearAnimation();
		attachList.startAnimation(ani);
		
		attachList.setVisibility(View.VISIBLE);


	}
	
	
	/**
	 * Deletes the tasks row directly through the database, then clears the pane and sets taskId
	 * back to -1. Failures are logged and leave the screen unchanged.
	 */
	public void executeDelete() {
		try {
			
            ItemDetails pendingItem = new ItemDetails();

			database.deleteItem( "tasks", taskId, false, pendingItem);
		
		    frame.removeAllViews();
		    taskId = -1;
		    contentDesc = "";

		} catch (Exception ex) {
			Logger.log("ExecuteDelete Error:" + ex.getMessage());
		}
	}
 
	
	/**
	 * Example: a 60-character title returns its first 50 characters plus "...". Null or any
	 * failure gives an empty string.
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
    
    /**
     * Uses request code 101: on RESULT_OK the pane reloads the current task and the main list
     * refreshes.
     */
    public void openEditTaskDetail() {

		try {
			
			if(taskId<0)
				return;
			
			Intent myIntent = new Intent( getActivity(),VCTaskdetail.class);

			myIntent.putExtra("ROWID", Long.toString(taskId));
			myIntent.putExtra("ACTION", "EDIT");
			myIntent.putExtra("EXIT_ON_EDIT", true);

			startActivityForResult(myIntent, 101);

		} catch (Exception ex) {

			Logger.log("OpenEditNote Error:" + ex.getMessage());
		}

	}

	
	/**
	 * Runs only when the attachments belong to a row (parentRowId ≥ 0) and hold files. The table
	 * name is derived from parentType.
	 */
	public void checkInFiles()
    {
    	try
    	{
    		Logger.log("CheckInFilesIfNecessary Task");
    		
    		if(attachments.parentRowId>=0 && attachments.attachedFiles.size()>0)
    		{
    			
    			Logger.log("Check Item before loading new item.");
    			
    			attachments.checkFilesOnDestroy(database,
    					AppUtils.getTableName(attachments.parentType),
    					attachments.parentRowId);

    			return;
    			
    		}
    		
    	
    	}catch (Exception ex)
    	{
    		
    		Logger.log("CheckInFilesIfNecessary Error:" + ex.getMessage());
    		
    	}

    }

	void refreshMainTab()
	{
		((MainTabActivity)getActivity()).refreshList(-1);
	}

	/**
	 * Closes the connection opened in onCreateView; the next view creation opens a new one.
	 */
	@Override
	public void onDestroyView() {
		if (database != null)
			database.close();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("VCO", "ContentTask onActivityCreated");
	}

	/**
	 * Handles request code 101 (editor) and request code 3 (group search). Attachment results are
	 * not handled here; handleImportResult takes them.
	 */
	@Override
	public void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {	
            
			Logger.log("onActivityResult requestCode:" + requestCode);
			Logger.log("onActivityResult resultCode:" + resultCode);
			
			if (requestCode == 101
					&& resultCode == Activity.RESULT_OK) {
				
				if (requestCode == 101)
				{
					updateContent(-1, null);
				}
			
				((MainTabActivity)getActivity()).refreshList(-1);
					
			}
        
			if ( requestCode == 3 )
            {
                if ( resultCode == Activity.RESULT_OK )
                {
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
	 * with id 100.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		try {

			menu.clear();

			TextView tv = (TextView) v;

			AppUtils.setTag(tv.getText().toString());

			menu.add(0, 100, 0, R.string.copy);
			
		
		} catch (Exception ex) {

			Logger.log("onCreateContextMenu Error:" + ex.getMessage());

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("VCO", "ContentTask onCreateView");
		
		
		// A new connection is opened for each view creation, matched by the close in
		// onDestroyView.
		database = new ContactDatabase(getActivity());
		database.open();
		 
		LinearLayout ll = (LinearLayout) inflater.inflate( R.layout.tab_content_frame, null);		
		frame = (LinearLayout) ll.findViewById( R.id.tab_frame);
		
	    
	     // Attachment setup has its own try block, so a failure still returns the layout.
	     // attachList may then be null, which showAttachList and hideAttachList check for.
	     try
	     {
	    	 attachments = new ItemAttachments(getActivity());
	    	 
	    	 // Set Attachment View
	    	 
	 		int imgsize = 
    				(AppUtils.isTabletScreen(getActivity()))
    				? getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab)
    				:getResources().getDimensionPixelSize(R.dimen.attach_item_width);
	    	 
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT, imgsize);
        	
        	attachList = (HorizontalListView) ll.findViewById(R.id.att_hlv);
         
        	attachList.setLayoutParams(param);
          
        	attachAdapterSource = new AttachmentAdapter(getActivity(),
        			attachments.attachedFiles);
        	attachAdapterSource.dark = !AppUtils.isLightTheme(); // the pane is black in the dark theme
          
        	attachList.setListAdapter(attachAdapterSource);
          
        	// The click listener also receives the root layout ll, not only this fragment.
        	attachList.setOnItemClickListener(new ContentTaskItemClickListener(this,ll));
          
        	
        	attachList.setOnItemLongClickListener(new ContentTaskItemLongClickListener(this));
          
	    }catch (Exception ex)
	    {
	    	 
	    	 Logger.log("Setup Attachments View Error:" + ex.getMessage());
	    }
		
		
		
		
		return ll;
	}
	
	
	
}
