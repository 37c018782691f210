/*
 * Lists chat groups in an expandable list and lets the user create one. onCreateView opens a
 * TaskDatabase, builds GroupExpandableAdapter on it and binds the add-group row, and onDestroyView
 * releases that database. Group creation goes through createGroup, which takes the trimmed text
 * from commandText, then selectMembers, which shows a buddy dialog whose OK handler,
 * CreateGroupListener, receives the adapter and the name. updateUI shows the command row only
 * while connected and refreshes the list; onResume and onStop show and hide the list.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class GroupsTabFragment extends Fragment {
	
	GroupExpandableAdapter groupListAdapter;

	TaskDatabase dataManager;
	EditText commandText;
	ExpandableListView groupList;
	
	private LinearLayout addGroupLayout;
	LinearLayout commandLayout;
	
	/**
	 * Cleared each time the member dialog opens, so no choice carries over from an earlier dialog.
	 */
	ArrayList<String> selectedMembers= new ArrayList<String>();
	
	private void selectMembers(final String group_name) {
		try {
    		if (AppUtils.isNullOrEmpty(group_name)) {
    			return;
    		}

    		Logger.log("SelectMembers group_name: " + group_name);
    		
    		final ArrayList<Buddy> members= new ArrayList<Buddy>();
    		// The adapter is built over members, which is filled just below.
    		BuddySelectAdapter buddies= new BuddySelectAdapter(dataManager.context, members);

			// An empty shared buddy buffer is first loaded from the database for the current user.
			if (MessageHelper.buddyList.size() == 0) {
				dataManager.loadBuddiesToBuffer(ChatSettings.getInstance(dataManager.context).getUserId());
				Logger.log("LoadBuddies COMM.mBuddyArray.size():" + MessageHelper.buddyList.size());
			}
			// Buddies are copied into a local list, so sorting by BuddyIdComparator leaves
			// MessageHelper.buddyList in its own order.
			for (int i= 0; i < MessageHelper.buddyList.size(); i++) {
				members.add(MessageHelper.buddyList.get(i));
			}
			Collections.sort(members, new BuddyIdComparator());
		
		    selectedMembers.clear();
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(dataManager.context); 
		
		    builder.setTitle(R.string.select_group_member)
		    .setPositiveButton(R.string.ok, new CreateGroupListener(this, buddies, group_name))
		    .setNegativeButton(R.string.cancel, new GroupsCancelListener(this));
		
		    // The dialog rows come from buddies; GroupsDismissListener handles taps on them.
		    builder.setAdapter(buddies, new GroupsDismissListener(this)); 
		
		    
		    builder.create().show(); 
    	}
    	catch (Exception ex) {
    		Logger.log("SelectMembers Error:" + ex.getMessage());
    	}
	}
	
	final void createGroup() {
		try {
    		// Trimmed before the blank check, so "  Team  " becomes "Team" and a name of only
    		// spaces opens no dialog.
    		String name= commandText.getText().toString().trim();
    		Logger.log("CreateGroup:" + name);
    		
    		if (MessageHelper.isBlank(name)) {
    			return;
    		}
    		
    		selectMembers(name);
    	}
    	catch (Exception ex) {
    		Logger.log("CreateGroup Error:" + ex.getMessage());
    	}
	}

	public void updateUI() {
		try {
			Logger.log("GroupsTabFragment UpdateUI");
			if (MessageHelper.isConnected(getActivity())) {
				Logger.log("GroupsTabFragment UpdateUI, enable ui");
				// The null checks cover calls made before onCreateView has found the row.
				if (commandLayout != null) commandLayout.setVisibility(LinearLayout.VISIBLE);
			}
			else {
				Logger.log("GroupsTabFragment UpdateUI, disable ui");
				if (commandLayout != null) commandLayout.setVisibility(LinearLayout.GONE);
			}
			
		    if (groupListAdapter != null) {
		    	groupListAdapter.notifyDataSetChanged();
		    	Logger.log("GroupsTabFragment expListAdapter.notifyDataSetChanged()");
		    }
			else {
				Logger.log("GroupsTabFragment expListAdapter is null");
			}
		}
		catch (Exception ex) {
			Logger.log("UpdateUI Error:" + ex.getMessage());
		}
	}
	
    public void refreshList() {
    	Logger.log("GroupsTabFragment RefreshList");
    	// Does nothing until onCreateView has built the adapter.
    	if (groupListAdapter != null) groupListAdapter.refresh();
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        Logger.log("GroupsTabFragment onCreateView");
        View v = inflater.inflate(R.layout.chat_tab_groups, container, false);

        dataManager = new TaskDatabase(getActivity());
        dataManager.open();
        
		commandLayout= (LinearLayout)v.findViewById(R.id.llTextCommand);

		commandText= (EditText)v.findViewById(R.id.editTextCommand);
		addGroupLayout= (LinearLayout)v.findViewById(R.id.ll_buttonGroupAdd);
		addGroupLayout.setBackgroundResource(R.drawable.custom_contact_row);
		addGroupLayout.setOnClickListener(new GroupsAddClickListener(this));
        
        groupList = (ExpandableListView) v.findViewById(R.id.group_list);
	    try {
				// If creation throws, the error is logged and groupListAdapter stays null, so
				// updateUI and refreshList skip the list.
				groupListAdapter= new GroupExpandableAdapter(getActivity(), dataManager);
	        	groupList.setAdapter(groupListAdapter);
	        	Logger.log("ExpandableListGroupAdapter expListAdapter is created.");
		}
		catch (Exception ex) {
			Logger.log("Create ExpandableListGroupAdapter Error:" + ex.getMessage());
		}
		
		return v;
    }

	@Override
	public void onDestroyView() {
		Logger.log("GroupsTabFragment onDestroyView");
		if (dataManager != null) {
			dataManager.release();
			// Set to null so a repeated call skips the release.
			dataManager= null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateUI();
		Logger.log("GroupsTabFragment onResume");
		try {
			groupList.setVisibility(View.VISIBLE);
		}
		catch (Exception ex) {}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.log("GroupsTabFragment onStop");
		try {
			groupList.setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {}
	}
}
