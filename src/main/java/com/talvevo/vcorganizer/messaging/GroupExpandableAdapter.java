/*
 * Expandable list adapter that shows chat groups as parent rows and their members as child rows,
 * reading both from the shared GroupStore. The constructor and refresh both reload the store, and
 * refresh also notifies the list. Row views attach the click listeners of this package, which call
 * back through static entry points into the private dialogs: group options lead either to the
 * member selector or to delete confirmation, and a confirmed delete runs DeleteGroupTask, which
 * refreshes the adapter when it finishes. Child lookups by position catch errors and fall back to
 * null or zero instead of throwing.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupExpandableAdapter extends BaseExpandableListAdapter{

	List<Buddy> buddies = new ArrayList<Buddy>();
	Activity activity;
    /**
     * Supplies the context and buddy loading used by the member selector and by group chat.
     */
    TaskDatabase connection;
    /**
     * Backs every position-based lookup here; the delete task and the save listener call markDirty
     * on it before refresh.
     */
    GroupStore groupStore;
    
    public GroupExpandableAdapter(Activity activity, TaskDatabase connection)
    {
        Logger.log("ExpandableListGroupAdapter constructor");        
        
        this.activity = activity;
        this.connection = connection;
         
        BitmapWorkerTask.init(activity);
         
        this.groupStore = GroupStore.getInstance(activity);

        Logger.log("ExpandableListGroupAdapter before LoadGroupEntries");
        // Needs groupStore assigned above. A failed load is logged and construction still
        // completes.
        loadGroups();

        Logger.log("ExpandableListGroupAdapter constructor done.");
    }


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childAt(groupPosition, childPosition);	 
    }

    /**
     * No bounds check here: an invalid position throws from the list, unlike childAt.
     */
    public BuddyGroup groupAt(int groupPosition) {
    	return groupStore.groups.get(groupPosition);
    }

    /**
     * Returns null instead of throwing when either position is out of range or the store fails.
     * Callers that chain getUserId on the result then throw inside their own try blocks, which log
     * the error.
     */
    public Buddy childAt(int groupPosition, int childPosition) {
      try
      {
        return groupStore.groups.get(groupPosition).members.get(childPosition);
      }
      catch(Exception ex)
      {
         Logger.log("getChild Error:" + ex.getMessage());
      }
      
      return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // Child ids are just positions within the group, consistent with hasStableIds returning
      // false.
      return childPosition;
    }
        
    private void showGroupOptions(final int groupPosition, final String groupName)
    {
     // Item order matters: GroupOptionsListener treats index 0 as add/delete buddy and index 1 as
     // delete group.
     CharSequence[] groupActionItems = {activity.getString(R.string.label_add_delete_buddy), activity.getString(R.string.label_delete_group)};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(groupName).setItems(groupActionItems, new GroupOptionsListener(this, groupPosition, groupName));
        // The cancel listener's onClick is empty, so the button only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DeleteGroupCancelListener(this));
        
        Dialog optionDialog = builder.create();        
        optionDialog.show();
    }

    // Entry points for the listener classes, which cannot reach the private dialogs directly.
    static void openMemberSelector(GroupExpandableAdapter adapter, int groupPosition)
    {
        adapter.showMemberSelector(groupPosition);
    }

    static void openGroupOptions(GroupExpandableAdapter adapter, int groupPosition, String groupName)
    {
        adapter.showGroupOptions(groupPosition, groupName);
    }

    static void startGroupChat(GroupExpandableAdapter adapter, String groupName)
    {
        adapter.openGroupChat(groupName);
    }
    
    private void openGroupChat(String groupName)
    {
        Intent intent = new Intent(activity, ChatMessages.class);
        // The chat screen is addressed by a guid built from the account name and the group name,
        // passed in the message_guid extra.
        String buddyAddress = MessageHelper.buildItemGuid(ChatSettings.getInstance(connection.context).getAccountName(), groupName);
        intent.putExtra("message_guid", buddyAddress);
        activity.startActivity(intent);            
    }

    private void loadGroups() 
	{
      try  	
      {
        Logger.log("LoadGroupEntries"); 
        // Errors are logged and not rethrown, so the constructor and refresh carry on after a
        // failed load.
        groupStore.loadGroups();
       }
       catch(Exception ex)
      {
           Logger.log("Retrieve Group Error:" + ex.getMessage());
      }
    }
    
    /**
     * Builds a dialog that lists every known buddy and pre-selects the current members. A buddy
     * whose user id matches a member is put into mBuddyGroup.buddyMap under that user id.
     */
    private void showMemberSelector(int groupPosition)
    {
        try
        {
            // Read once and used as the bound when matching buddies against current members.
            int childCount = this.getChildrenCount(groupPosition);
            final String groupName = groupAt(groupPosition).getGroupName();
		    
		    final ArrayList<Buddy> mBuddies = new ArrayList<Buddy>();		    
		    final BuddySelectAdapter mBuddyGroup = new BuddySelectAdapter(connection.context, mBuddies);

			// The global buddy list is loaded only when it is empty; a list that already has
			// entries is reused as it is.
			if(MessageHelper.buddyList.size() == 0)
		    {
				connection.loadBuddiesToBuffer(ChatSettings.getInstance(connection.context).getAccountName());
				Logger.log("LoadBuddies COMM.mBuddyArray.size():" + MessageHelper.buddyList.size());
		    }
		    
		    // Every buddy is offered in the dialog, and the inner loop checks it against each
		    // current member. Example: with buddies a, b, c and member b, all three are listed but
		    // only b goes into buddyMap.
		    for(int i = 0; i < MessageHelper.buddyList.size(); i++)
		    {
		    	mBuddies.add(MessageHelper.buddyList.get(i));
		    			
				for(int j = 0; j < childCount; j++)
				{
					if(AppUtils.isEqualNullSafe(this.childAt(groupPosition, j).getUserId(), MessageHelper.buddyList.get(i).getUserId()))
					{
						mBuddyGroup.buddyMap.put(MessageHelper.buddyList.get(i).getUserId(), MessageHelper.buddyList.get(i));
						// Stops at the first matching member, so a buddy is put into the map at
						// most once per pass.
						break;
					}
				}
		    }
			    
		    // Sorting happens after the map is filled; the map is keyed by user id, so the new
		    // order does not affect it.
		    Collections.sort(mBuddies, new BuddyIdComparator());
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(connection.context);
			    
			    
		    // OK applies the membership changes held in buddyMap; Cancel does nothing.
		    builder.setTitle(R.string.label_add_delete_buddy)
	            .setPositiveButton(R.string.ok, new SaveMembersListener(this, mBuddyGroup, groupPosition, groupName))
	            .setNegativeButton(R.string.cancel, new MemberSelectCancelListener(this));		    			    
		    
		    // Item taps go to MemberItemClickListener, whose onClick is empty.
		    builder.setAdapter(mBuddyGroup, new MemberItemClickListener(this));
		    
		    Dialog friendSelectDialog = builder.create();
		    
		    friendSelectDialog.show();
		} 
        catch (Exception ex) 
        {
			Logger.log("SelectMembers Error:" + ex.getMessage());
		}
    }

    static void openDeleteConfirmation(GroupExpandableAdapter adapter, String groupName)
    {
        adapter.confirmDeleteGroup(groupName);
    }

    private void confirmDeleteGroup(String groupName)
	{   
        try
	    {			
	    	ConfirmDeleteListener listener = new ConfirmDeleteListener(this, groupName);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        // Both buttons share one listener, which tells them apart by the button code.
	        builder.setTitle(activity.getString(R.string.label_delete_group) + " ?")
	        .setMessage(groupName)
	        .setPositiveButton("Yes", listener)
	        .setNegativeButton("No", listener)
	        .show();				
	    }
	    catch(Exception ex)
	    {
	    	Logger.log("ConfirmDelete Error: " + ex.getMessage());
	    }		 
	}	

	final void deleteGroup(String groupName)
	{	
		try
	    {
	    	Logger.log("DeleteGroup groupName:" + groupName);

	    	// Blank names are rejected here, and the task checks again.
	    	if(MessageHelper.isBlank(groupName))
		    {
		    	return;
		    }
		    
		    // The roster change runs off the UI thread; the task refreshes the adapter when it is
		    // done.
		    DeleteGroupTask deleteTask = new DeleteGroupTask(this);
		    deleteTask.execute(groupName);
	    }
	    catch(Exception ex)
	    {
	    	Logger.log("DeleteGroup Error:" + ex.getMessage());
	    }
	}
    
	public void refresh() 
	{
		Logger.log("ExpandableListGroupAdapter Refresh");
		
		// Reloading before the notify makes the list redraw from the new store contents.
		loadGroups();
		notifyDataSetChanged();
	}
	
    @Override
    public int getChildrenCount(int groupPosition) {
    	int size;
		
    	try
		{
			// An out-of-range position or a store failure yields 0 instead of an exception.
			size = groupStore.groups.get(groupPosition).members.size();
		}
		catch(Exception ex)
		{
			size = 0;
			
			Logger.log("getChildrenCount Error:" + ex.getMessage());
		}
		
		return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
      return groupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return groupStore.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      // Group names are unique, so the id follows the group when the sorted list shifts.
      return groupAt(groupPosition).getGroupName().hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
          
          String groupName = groupAt(groupPosition).getGroupName();
          
          // Recycled views are reused. The listeners below are set again on every bind, replacing
          // the old ones, so they always carry this row's position and name.
          if (convertView == null) {
        	  
        	  LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	  convertView = infalInflater.inflate(R.layout.chat_buddy_group, null);
          }
        	  
          TextView etProfileName = (TextView)convertView.findViewById(R.id.group_name);
          
          etProfileName.setTypeface(null, Typeface.BOLD);
          etProfileName.setText(groupName);
          
          ((LinearLayout)convertView.findViewById(R.id.ll_chat_now)).setOnClickListener(new GroupChatClickListener(this, groupName));

          ImageView ivAddUser = (ImageView) convertView.findViewById(R.id.add_user);
          
          // Shown only while MessageHelper.isConnected is true; GONE otherwise, so the icon takes
          // no space and cannot be clicked.
          ivAddUser.setVisibility(MessageHelper.isConnected(activity) ? View.VISIBLE : View.GONE);

          ivAddUser.setOnClickListener(new AddUserClickListener(this, groupPosition, groupName));

          return convertView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {


		final LayoutInflater layoutInflater = this.activity.getLayoutInflater();

		if (convertView == null)
		{
			// Inflated against the parent without attaching it, so the parent supplies the layout
			// params.
			convertView = layoutInflater.inflate(R.layout.chat_tab_buddies_item, parent, false);
			convertView.setBackgroundResource(R.drawable.custom_contact_row);
		}
		
		try
		{
			// Only the member's user id is used here; the Buddy shown is looked up again through
			// MessageHelper.getBuddy by that id.
			String buddyId = this.childAt(groupPosition,childPosition).getUserId();
			
			final Buddy myBuddy = MessageHelper.getBuddy(buddyId);
			
			LinearLayout linearLayout = (LinearLayout) convertView;
			// The row root is cast to LinearLayout; a failure anywhere in this block is logged and
			// the view is returned as it stands.
			BuddyViews.updateBuddyItemLayout(this.activity, linearLayout, myBuddy, null, false, false);
		}
		catch(Exception ex)
		{
			Logger.log("BuddyAdapter getView Error:" + ex.getMessage());
		}
		
		return convertView;
	}
}
