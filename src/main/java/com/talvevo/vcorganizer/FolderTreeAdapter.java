/*
 * Builds the rows of an expandable folder tree in code rather than from layout files. loadGroups
 * fills groups from the database, and loadChildList creates each group's FolderList the first time
 * a count or view asks for it. New views come from createGroupView and createChildView; recycled
 * ones are updated by bindGroupView and bindChildView, which find subviews by the string tags set
 * at creation, so the two sides must use the same tags. Child rows keep their positions in hidden
 * TextViews that the click listeners read back at click time. Item counts are cached in each
 * FolderEntity's colorIndex, and requeryCursor discards the loaded state and rebuilds it.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Expandable tree of folders. Groups 0 to 3 are fixed primary nodes for notes, tasks, events and
 * contacts. Each sync group from the database follows as a group from index 4. childLists runs
 * parallel to groups and is filled lazily per group.
 */
public class FolderTreeAdapter extends BaseExpandableListAdapter
{
	/**
	 * Null until loadGroups runs; then the same length as groups, with each slot null until
	 * loadChildList fills it.
	 */
	FolderList[] childLists = null;
	/**
	 * Index is the list view's group position, which getGroupId also returns in place of any
	 * database id.
	 */
	GroupNode[] groups;

	TaskDatabase database;
	/**
	 * Set by a row click to the clicked folder's rowId. FolderTreeMoveClickListener acts only while it is
	 * negative, so the initial -1 allows a move before any folder row is clicked.
	 */
	public long selectedRowId = -1; // selected folder id 
	public int selectedGroupIndex = -1; // selected group id 
	boolean needsRefresh = false;	
	/**
	 * The same object as context, cast once in the constructor; it shows folder actions and starts
	 * the item list for a result.
	 */
	SyncGroupList listActivity;
	
	private Context context;

	public FolderTreeAdapter(TaskDatabase database, Context theContext ) 
	{
		this.database = database;
		this.context = theContext;
		// Requires theContext to be a SyncGroupList; any other context makes this cast throw and
		// the adapter is never built.
		listActivity = (SyncGroupList)this.context;
		// Groups load here, so group counts are ready before the list view first asks for them.
		loadGroups();
	}

	@Override
	public Object getChild( int groupPosition, int childPosition ) 
	{
		// Nothing is exposed through the adapter API; the click listeners read folders straight
		// from childLists by position instead.
		return null;
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) 
	{
		// Child positions repeat in every group and shift when data reloads, which is why
		// hasStableIds returns false.
		long iRowID = childPosition; 
		return iRowID;
	}
	
	/*
	 * called again when the list view recycles (scrolls) a row,
	 * then the recycled view is rebound instead of created
	 * */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Both create methods return a LinearLayout, and this cast relies on the recycled view
		// being one of those.
		if(convertView==null)
		{
			return createChildView(groupPosition, childPosition);			
		}
		else
		{
			return bindChildView((LinearLayout)convertView, groupPosition, childPosition);
		}
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		// The group's FolderList is created on the first count request and reused afterwards until
		// requeryCursor clears the slot.
		loadChildList(groupPosition);
		return childLists[groupPosition].children.size();
	}

	@Override
	public Object getGroup( int groupPosition ) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId( int groupPosition ) {
		// The position keeps ids distinct; the folders' rowIds would not, since all four primary
		// nodes have rowId -1.
		long iRowID = groupPosition; 
		return iRowID;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
	{
		if(convertView==null)
		{
			return createGroupView(groupPosition, isExpanded);			
		}
		else
		{
			// A recycled header keeps its views, and only the text, icon and count are rewritten
			// for the new position.
			return bindGroupView((LinearLayout)convertView, groupPosition, isExpanded);
		}
	}

	/*
	 * refresh a recycled child row 
	 * */
	public LinearLayout bindChildView(LinearLayout convertView, int groupPosition, int childPosition)
	{
		// Expects convertView to be the llBase wrapper built by createChildView. Each part sits in
		// its own try, so a missing subview skips only that part and the rest of the row is still
		// updated.
		LinearLayout llBase=convertView;
		try
		{
			loadChildList(groupPosition);

			LinearLayout row=(LinearLayout)llBase.findViewWithTag("row");

			FolderEntity folder = null;
			folder = childLists[groupPosition].children.get(childPosition);

			// colorIndex serves as a cache for the folder's item count: a negative value means not
			// fetched yet, so the database is queried once per FolderEntity object.
			if(folder.colorIndex<0)
			{
				folder.colorIndex = database.getFolderItemCount(folder.rowId);
			}
			
			// The icon follows the group's primaryFolderId, not the child's: a non-negative value
			// gives the yellow folder icon.
			long sPrimaryGroup=groups[groupPosition].item.primaryFolderId ;
			long iRowID=folder.rowId;
			
			// A row with a negative rowId shows a single space instead of a looked-up name.
			String strName=" ";
			if(iRowID>=0)
			{
				strName = folder.getDisplayName(database, false);
			}

			Logger.log("strName:"+strName);
			Logger.log("primary_group:"+sPrimaryGroup);
			Logger.log("iRowID:"+iRowID);
			
			try
			{
				ImageView ivADD = (ImageView)row.findViewWithTag("imgNode");
				
				if(sPrimaryGroup>=0)
				{
					ivADD.setImageResource(R.drawable.folderyellow16);
				}
				else
				{
					ivADD.setImageResource(R.drawable.folder16);;
				}
				
				// Negative-rowId rows are centered with no indent and no icon; real folders are
				// indented 35 pixels beside the icon.
				if(iRowID<0)
				{
					row.setGravity(Gravity.CENTER);					
					row.setPadding(0,0,0, 0);
					ivADD.setVisibility(View.GONE);
				}
				else
				{
					row.setGravity(Gravity.CENTER_VERTICAL);					
					row.setPadding(35,0,0, 0);
					ivADD.setVisibility(View.VISIBLE);
				}

			}
			catch(Exception e)
			{
				Logger.log("Get ImageNote Error:"+e.getMessage());
			}

			try
			{
				TextView txtRowID=(TextView)row.findViewWithTag("txtRowID");
				txtRowID.setText(Long.toString(iRowID));
			}
			catch(Exception e)
			{
				Logger.log("Get txtRowID Error:"+e.getMessage());
			}

			// The hidden position views must be rewritten on every bind, because a recycled row
			// still holds the positions of the row it last showed and the click listeners would
			// act on that folder.
			try
			{
				TextView groupPositionView = (TextView)row.findViewWithTag("groupPosition");
				groupPositionView.setText(Integer.toString(groupPosition));
			}
			catch(Exception e)
			{
				Logger.log("Get groupPosition Error:"+e.getMessage());
			}

			try
			{
				TextView childPositionView = (TextView)row.findViewWithTag("childPosition");
				childPositionView.setText(Integer.toString(childPosition));
			}
			catch(Exception e)
			{
				Logger.log("Get childPosition Error:"+e.getMessage());
			}


			try
			{
				TextView txtName=(TextView)row.findViewWithTag("strName");
				txtName.setText(strName);

				if(iRowID<0)
				{
					txtName.setGravity(Gravity.CENTER);
				}
				else
				{
					txtName.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
			catch(Exception e)
			{
				Logger.log("Get strName Error:"+e.getMessage());
			}

			// total count button
			try
			{
				TextView txtAction=(TextView)row.findViewWithTag("tc");
				// Rendered as " (7) " for a count of 7.
				txtAction.setText(" ("+Integer.toString(folder.colorIndex)+") ");
				
				// Only a rowId above zero shows the count, so a folder with rowId 0 keeps its edit
				// cell but hides its count.
				if(iRowID>0)	txtAction.setVisibility(View.VISIBLE);
				else txtAction.setVisibility(View.GONE);
			}
			catch(Exception e)
			{
				Logger.log("Get count Error:"+e.getMessage());
			}

			// edit button
			try
			{
				LinearLayout llEdit = (LinearLayout)row.findViewWithTag("llEdit");
				if(iRowID<0)
				{
					llEdit.setVisibility(View.GONE);
				}
				else
				{
					llEdit.setVisibility(View.VISIBLE);
				}				
				
				// The edit cell carries its own copy of the positions, because EditClickListener
				// is given the cell, not the row.
				TextView groupPositionView = (TextView)llEdit.findViewWithTag("groupPosition");
				groupPositionView.setText(Integer.toString(groupPosition));

				TextView childPositionView = (TextView)llEdit.findViewWithTag("childPosition");
				childPositionView.setText(Integer.toString(childPosition));
			}
			catch(Exception e)
			{
				Logger.log("set delete buton Error:"+e.getMessage());
			}

			// move button
			try
			{
				LinearLayout llMove = (LinearLayout)row.findViewWithTag("llLink");
				// The move cell shows only for a negative rowId in a group whose primaryFolderId
				// is non-negative. For example, rowId -1 under primaryFolderId 5 shows it, while
				// rowId 3, or primaryFolderId -1, hides it.
				if(iRowID>=0)
				{
					llMove.setVisibility(View.GONE);					
				}
				else
				{
					if(sPrimaryGroup<0  )
					{
						llMove.setVisibility(View.GONE);
					}
					else
					{
						llMove.setVisibility(View.VISIBLE);
					}
				}
				
				TextView groupPositionView = (TextView)llMove.findViewWithTag("groupPosition");
				groupPositionView.setText(Integer.toString(groupPosition));

				TextView childPositionView = (TextView)llMove.findViewWithTag("childPosition");
				childPositionView.setText(Integer.toString(childPosition));
			}
			catch(Exception e)
			{
				Logger.log("set llLink buton Error:"+e.getMessage());
			}

			//Edit group button
			try
			{
				LinearLayout llEditGroup = (LinearLayout)row.findViewWithTag("llEditGroup");
				// The group-edit cell is the reverse of the edit cell: it shows only for negative
				// rowIds.
				if(iRowID>=0)
				{
					llEditGroup.setVisibility(View.GONE);					
				}
				else
				{
					llEditGroup.setVisibility(View.VISIBLE);
				}
				
				TextView groupPositionView = (TextView)llEditGroup.findViewWithTag("groupPosition");
				groupPositionView.setText(Integer.toString(groupPosition));

				TextView childPositionView = (TextView)llEditGroup.findViewWithTag("childPosition");
				childPositionView.setText(Integer.toString(childPosition));
			}
			catch(Exception e)
			{
				Logger.log("set llEditGroup buton Error:"+e.getMessage());
			}

			// These three steps share the outer try, so a missing lineImage stops here, but the
			// view is still returned below.
			ImageView ivLine=(ImageView)llBase.findViewWithTag("lineImage");
			ivLine.setVisibility(View.VISIBLE);
			row.setVisibility(View.VISIBLE);
			llBase.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			Logger.log("setMyChildView Error:"+e.getMessage());
		}

		// A view is returned even after an error, so the list always gets a row, which may still
		// show part of its old position.
		return llBase;
	}


	/*
	 * refresh change on group node 
	 * */
	public LinearLayout bindGroupView(LinearLayout convertView, int groupPosition, boolean is_expanded)
	{
		// Counterpart of createGroupView for recycled headers. It syncs the node's expanded flag,
		// then rewrites the icon, hidden rowId, position, name and count through the tags set
		// there.
		LinearLayout llBase=convertView;
		try
		{
			// keep the node's expanded state in sync
			if(groups[groupPosition].isExpanded()!=is_expanded)
			{
				groups[groupPosition].setExpanded(is_expanded);
			}

			// Ensures the group's child list exists whenever its header is drawn.
			loadChildList(groupPosition);

			// row holds the group's icon, name and count
			LinearLayout row=(LinearLayout)llBase.findViewWithTag("row");
						
			FolderEntity folder = groups[groupPosition].item;
			if(folder.colorIndex<0)
			{
				// Groups count by rowId and itemType together, so each primary node is counted per
				// type; the notes node queries getGroupItemCount(-1, "notes").
				folder.colorIndex = database.getGroupItemCount(folder.rowId, folder.itemType);
			}
			
			int iCount=folder.colorIndex;
			long sPrimaryGroup=groups[groupPosition].item.primaryFolderId;			
			long iRowID=folder.rowId;
			String strName=folder.getDisplayName(database, true);
			String itemType=folder.itemType;
			// A null itemType becomes empty and falls through to the notes icons below.
			if(itemType==null) itemType="";
			
			{
				// add group image icon
				try
				{
					ImageView imageView = (ImageView)row.findViewWithTag("imgNode");
					// Primary nodes use the plain icons and sync groups the yellow ones; within
					// each set, tasks, events and contacts have their own icon, and any other type
					// gets the notes icon.
					if(iRowID<0)	// primary
					{
						if(itemType.compareTo("tasks")==0)
						{
							imageView.setImageResource(R.drawable.folder_task32);
						}
						else if(itemType.compareTo("events")==0)
						{
							imageView.setImageResource(R.drawable.folder_cal32);
						}
						else if(itemType.compareTo("contacts")==0)
						{
							imageView.setImageResource(R.drawable.folder_contacts32);
						}
						else
						{
							imageView.setImageResource(R.drawable.folder_note32);
						}
					}
					else	// yellow folder
					{
						if(itemType.compareTo("tasks")==0)
						{
							imageView.setImageResource(R.drawable.foldery_task32);
						}
						else if(itemType.compareTo("events")==0)
						{
							imageView.setImageResource(R.drawable.foldery_cal32);
						}
						else if(itemType.compareTo("contacts")==0)
						{
							imageView.setImageResource(R.drawable.foldery_contact32);
						}
						else
						{
							imageView.setImageResource(R.drawable.foldery_note32);
						}

					}
				}
				catch(Exception e)
				{
					Logger.log("Set Group Image Error:"+e.getMessage());
				}
				
				try
				{
					TextView textView=(TextView)row.findViewWithTag("txtRowID");
					textView.setText(Long.toString(iRowID));
				}
				catch(Exception e)
				{
					Logger.log("Get txtRowID Error:"+e.getMessage());
				}
	
				try
				{
					// Headers store their position under the tag "position", not "groupPosition",
					// so the child listeners' tag lookups never match a header.
					TextView positionView = (TextView)row.findViewWithTag("position");
					positionView.setText(Integer.toString(groupPosition));
				}
				catch(Exception e)
				{
					Logger.log("Get position Error:"+e.getMessage());
				}

				try
				{
					TextView textView=(TextView)row.findViewWithTag("strName");
					textView.setText(strName);
				}
				catch(Exception e)
				{
					Logger.log("Get strName Error:"+e.getMessage());
				}
				
				try
				{
					// item count shown in the edit cell
					LinearLayout llEdit=(LinearLayout)row.findViewWithTag("llEdit");
					TextView textView=(TextView)llEdit.findViewWithTag("edit");
					// Rendered as " ( 12 ) " for a count of 12, with wider spacing than the child
					// rows' " (12) ".
					textView.setText(" ( "+Integer.toString(iCount)+" ) ");
				}
				catch(Exception e)
				{
					Logger.log("Get action Error:"+e.getMessage());
				}

				ImageView ivLine=(ImageView)llBase.findViewWithTag("lineImage");
				ivLine.setVisibility(View.VISIBLE);
				row.setVisibility(View.VISIBLE);
				llBase.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			Logger.log("setMyGroupView Error:"+e.getMessage());
		}

		return llBase;
	}

	
	/**
	 * Creates a group's FolderList on first need from the group's id, itemType and
	 * primaryFolderId. It is not reloaded if the database changes, only after requeryCursor
	 * empties the slot.
	 */
	private void loadChildList(int groupPosition)
	{		
		try
		{
			Logger.log("setChildList gid:"+groupPosition);
			Logger.log("setChildList groups[gid].getRowID():"+groups[groupPosition].getId());
			Logger.log("setChildList groups[gid].group.itemType:"+groups[groupPosition].item.itemType);
			
			// A filled slot is kept as it is, so a group's children are queried at most once
			// between reloads.
			if(childLists[groupPosition]==null)
			{
				childLists[groupPosition]= new FolderList(this, groups[groupPosition].getId(), groups[groupPosition].item.itemType, groups[groupPosition].item.primaryFolderId );
				Logger.log("setChildList inited");				
			}	
		}
		catch(Exception e)
		{
			// Errors are only logged, and the slot stays null.
			Logger.log("setChildList Error:"+e.getMessage());
		}
	}	
	
	// caution: query will only call once during constructor (onCreate)
	// use requeryCursor to call actual query
	private void loadGroups()
	{
		// Builds groups and childLists as fresh arrays, so every child list slot starts null. The
		// four primary nodes are built by hand and differ only in itemType; the database folders
		// follow in the order loadFolders returned them.
		try
		{
			Logger.log("getGroup");

			ArrayList<FolderEntity> folders = new ArrayList<FolderEntity>();
			database.loadFolders(folders);

			// For example, 3 sync groups give 7 groups: indexes 0 to 3 are primary, 4 to 6 are
			// the sync groups.
			int count = folders.size()+4;	//primary folder nodes for notes, tasks, events and contacts
			// The arrays are replaced rather than resized, so any FolderList cached before is
			// dropped.
			groups = new GroupNode[count];
			childLists = new FolderList[count];
				
			//create primary folder nodes
			FolderEntity folder = new FolderEntity("", "");
			// All primary nodes have rowId, primaryFolderId and machineRowId of -1; the negative
			// rowId is what the view code checks to treat a node as primary.
			folder.primaryFolderId = -1;
			folder.folderName = context.getString(R.string.title_primary_group);
			folder.machineRowId = -1;
			
			folder.itemType = "notes";
			folder.rowId = -1;
			groups[0]=new GroupNode(this, folder);
			
			folder = new FolderEntity("", "");
			folder.primaryFolderId = -1;
			folder.folderName = context.getString(R.string.title_primary_group);
			folder.machineRowId = -1;
			
			folder.itemType = "tasks";
			folder.rowId = -1;
			groups[1]=new GroupNode(this, folder);

			folder = new FolderEntity("", "");
			folder.primaryFolderId = -1;
			folder.folderName = context.getString(R.string.title_primary_group);
			folder.machineRowId = -1;
			
			folder.itemType = "events";
			folder.rowId = -1;
			groups[2]=new GroupNode(this, folder);
			
			folder = new FolderEntity("", "");
			folder.primaryFolderId = -1;
			folder.folderName = context.getString(R.string.title_primary_group);
			folder.machineRowId = -1;
			
			folder.itemType = "contacts";
			folder.rowId = -1;
			groups[3]=new GroupNode(this, folder);
			
			//create the sync groups' nodes
			for (int i=0; i<count-4; i++) {
				Logger.log("i:"+i);
				groups[4+i]=new GroupNode(this, folders.get(i));
			}
		}
		catch(Exception e)
		{
			// A failure midway keeps the nodes already built, and the remaining slots stay null.
			Logger.log("setGroups Error:"+e.getMessage());
		}

	}

	/*
	 * build a new group node view 
	 * */
	public LinearLayout createGroupView(int groupPosition, boolean is_expanded)
	{				
		// Builds a header from scratch: a row holding hidden rowId and position text, the type
		// icon, a two-line name and a count cell, wrapped with a divider in a vertical llBase. The
		// tags set here are the ones bindGroupView looks up.
		FolderEntity folder;
		
		// row contain: group image icon
		LinearLayout row = new LinearLayout(context);
		row.setBaselineAligned(false);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(5, 0, 0, 0);
		row.setBackgroundColor(0x88888888);
		row.setTag("row"); //used to find this view in bind call
		try
		{
			// The node's expanded flag follows the list view's state each time the header is built
			// or bound.
			if(groups[groupPosition].isExpanded()!=is_expanded)
			{
				groups[groupPosition].setExpanded(is_expanded);
			}

			loadChildList(groupPosition);

			//style the row layout
			LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, //width
					LinearLayout.LayoutParams.WRAP_CONTENT,  //height
			        1.0f   // weight of view relative to others
			);
			// Gives the name a weight of 1 so it fills the space left between the icon and the
			// count cell.
			infoViewParams.setMargins(5, 2, 0, 2);
			
			folder = groups[groupPosition].item; 
			long sPrimaryGroup=folder.primaryFolderId;
			if(folder.colorIndex<0)
			{
				// Same cached count as in bindGroupView, fetched only while colorIndex is
				// negative.
				folder.colorIndex = database.getGroupItemCount(folder.rowId, folder.itemType);
			}

			int iCount=folder.colorIndex;
			long iRowID=folder.rowId;
			String strName=folder.getDisplayName(database, true);
			String itemType = folder.itemType;
			if(itemType==null) itemType="";
			
			if(iRowID<0)
			{
				// Primary nodes center their contents; sync group headers keep the vertical
				// centering set above.
				row.setGravity(Gravity.CENTER);					
			}
			
			TextView tvName=new TextView(context);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setText(strName);
			tvName.setTag("strName");
			tvName.setTextSize(18);
			tvName.setPadding(2,2,2,2);
			tvName.setLines(2);

			TextView txtRowID = new TextView(context);
			txtRowID.setTag("txtRowID");
			txtRowID.setVisibility(View.GONE);		
			txtRowID.setText(Long.toString(iRowID));
			row.addView(txtRowID);			

			// add position for android listview update
			TextView tvPosition=new TextView(context);
			tvPosition.setTag("position");
			tvPosition.setVisibility(View.GONE);
			tvPosition.setText(Integer.toString(groupPosition));
			row.addView(tvPosition);

			
			LinearLayout.LayoutParams infoImageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, //width
					LinearLayout.LayoutParams.WRAP_CONTENT  //height
			);
			infoImageParams.setMargins(5,0,0,0);

			// add note image icon
			{
				ImageView imageView = new ImageView(context);
				imageView.setTag("imgNode");					
				// Same icon choice as bindGroupView; the two copies must be changed together or a
				// header would change icon once it is recycled.
				if(iRowID<0)	// primary
				{
					if(itemType.compareTo("tasks")==0)
					{
						imageView.setImageResource(R.drawable.folder_task32);
					}
					else if(itemType.compareTo("events")==0)
					{
						imageView.setImageResource(R.drawable.folder_cal32);
					}
					else if(itemType.compareTo("contacts")==0)
					{
						imageView.setImageResource(R.drawable.folder_contacts32);
					}
					else
					{
						imageView.setImageResource(R.drawable.folder_note32);
					}
				}
				else	// yellow folder
				{
					if(itemType.compareTo("tasks")==0)
					{
						imageView.setImageResource(R.drawable.foldery_task32);
					}
					else if(itemType.compareTo("events")==0)
					{
						imageView.setImageResource(R.drawable.foldery_cal32);
					}
					else if(itemType.compareTo("contacts")==0)
					{
						imageView.setImageResource(R.drawable.foldery_contact32);
					}
					else
					{
						imageView.setImageResource(R.drawable.foldery_note32);
					}
				}
				row.addView(imageView,infoImageParams);
			}
			
			//add name to row
			row.addView(tvName, infoViewParams);

			//edit button
			{

				TextView tvAction=new TextView(context);
				tvAction.setTag("edit");
				// The count cell has no click listener in this class.
				tvAction.setText(" ( "+Integer.toString(iCount)+" ) ");
				LinearLayout llEdit = new LinearLayout(context);
				llEdit.setGravity(Gravity.CENTER);
				llEdit.setBackgroundResource(R.drawable.buttonimg);
				llEdit.setTag("llEdit");
				llEdit.addView(tvAction);
				row.addView(llEdit);	
			}

			//add row to llBase
			LinearLayout llBase = new LinearLayout(context);
			llBase.setOrientation(LinearLayout.VERTICAL);
			//style the row layout
			LinearLayout.LayoutParams llBaseParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, //width
							LinearLayout.LayoutParams.WRAP_CONTENT);  //height
			llBase.addView(row, llBaseParams);

			//add the line
			ImageView ivLine=new ImageView(context);
			ivLine.setBackgroundResource(R.layout.line);
			ivLine.setTag("lineImage");					
			// Full-width divider, 2 pixels tall, under the row.
			ivLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,2));
			llBase.addView(ivLine);
			return llBase;
		}
		catch(Exception e)
		{
			Logger.log("getMyGroupView Error:"+e.getMessage());
			// On failure the bare row is returned, without the wrapper and divider.
			return row;
		}

	}

	public LinearLayout createChildView(int groupPosition, int childPosition)
	{
		// Builds a child row from scratch. Negative-rowId rows and real folders share one layout
		// and differ only in what is visible: a real folder shows icon, name, count and edit cell,
		// while a negative rowId shows the group-edit cell, plus the move cell when the group's
		// primaryFolderId is non-negative. Each clickable cell holds hidden copies of the group
		// and child positions for its listener.
		LinearLayout row = new LinearLayout(context);
		row.setBaselineAligned(false);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTag("row");
		try
		{
			loadChildList(groupPosition);

			//style the row layout
			LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, //width
					LinearLayout.LayoutParams.WRAP_CONTENT,  //height
					1.0f   // weight of view relative to others
					);
			infoViewParams.setMargins(5, 2, 0, 2);

			
			
			FolderEntity folder = childLists[groupPosition].children.get(childPosition);
			if(folder.colorIndex<0)
			{
				// The count is fetched per folder rowId and cached in colorIndex, as in
				// bindChildView.
				folder.colorIndex = database.getFolderItemCount(folder.rowId);
			}
			
			Logger.log("groups[groupPosition].group.rowId:"+groups[groupPosition].item.rowId);
			Logger.log(" sItem.rowId:"+folder.rowId);
			
			long sPrimaryGroup=groups[groupPosition].item.primaryFolderId;
			long iRowID=folder.rowId;
			String strName=" ";
			if(iRowID>=0)
			{
				strName = folder.getDisplayName(database, false);
			}
				
			Logger.log("strName:"+strName);
			Logger.log("primary_group:"+sPrimaryGroup);
			Logger.log("iRowID:"+iRowID);
			

			{
				//add note image icon
				{
					ImageView imageView = new ImageView(context);
					imageView.setTag("imgNode");					
					
					if(sPrimaryGroup>=0)
					{
						imageView.setImageResource(R.drawable.folderyellow16);
					}
					else
					{
						imageView.setImageResource(R.drawable.folder16);
					}

					int visibility = View.VISIBLE;
					// The same gravity and 35-pixel indent rules as bindChildView, which must
					// match for recycled rows to look the same.
					if(iRowID<0)
					{
						row.setGravity(Gravity.CENTER);					
						row.setPadding(0,0,0, 0);
						visibility = View.GONE;
					}
					else
					{
						row.setGravity(Gravity.CENTER_VERTICAL);					
						row.setPadding(35,0,0, 0);
						visibility = View.VISIBLE;
					}

					imageView.setVisibility(visibility);
					row.addView(imageView);
				}
			
				//add name to row
				TextView tvName=new TextView(context);
				tvName.setText(strName);
				tvName.setTag("strName");
				tvName.setTextSize(18);
				tvName.setPadding(2,2,2,2);
				if(iRowID<0)
				{
					tvName.setGravity(Gravity.CENTER);
				}
				else
				{
					tvName.setGravity(Gravity.CENTER_VERTICAL);
				}
				tvName.setLines(2);

				
				// add row id to row
				{
					TextView txtRowID = new TextView(context);
					txtRowID.setTag("txtRowID");
					txtRowID.setVisibility(View.GONE);		
					txtRowID.setText(Long.toString(iRowID));
					row.addView(txtRowID);			
				}
				
				{
					// add groupPosition for android listview update
					TextView groupPositionView=new TextView(context);
					// These row-level copies are read back by FolderTreeRowClickListener, and
					// bindChildView rewrites them when the row is recycled.
					groupPositionView.setTag("groupPosition");
					groupPositionView.setVisibility(View.GONE);
					groupPositionView.setText(Integer.toString(groupPosition));
					row.addView(groupPositionView);

					// add childPosition for android listview update
					TextView childPositionView=new TextView(context);
					childPositionView.setTag("childPosition");
					childPositionView.setVisibility(View.GONE);
					childPositionView.setText(Integer.toString(childPosition));
					row.addView(childPositionView);
				}

				row.addView(tvName, infoViewParams);

				//count button
				{
					TextView tvAction=new TextView(context);
					tvAction.setText(strName);
					tvAction.setTag("tc");
					tvAction.setPadding(2,2,2,2);
					
					tvAction.setText(" ("+Integer.toString(folder.colorIndex)+") ");
					// A rowId above zero shows the count, so rowId 0 hides it, as in
					// bindChildView.
					if(iRowID>0)	tvAction.setVisibility(View.VISIBLE);
					else tvAction.setVisibility(View.GONE);
										
					row.addView(tvAction);
				}

				// Clicking the row body opens the folder, see FolderTreeRowClickListener.
				row.setOnClickListener(new FolderTreeRowClickListener(this));
				
				//edit button
				{
					ImageView ivEdit=new ImageView(context);
					ivEdit.setTag("edit");					
					ivEdit.setImageResource(R.drawable.menu24);
					LinearLayout llEdit = new LinearLayout(context);
					llEdit.setGravity(Gravity.CENTER);
					llEdit.setBackgroundResource(R.drawable.buttonimg);
					llEdit.setTag("llEdit");
					llEdit.addView(ivEdit);

					// add groupPosition for android listview update
					TextView groupPositionView = new TextView(context);
					groupPositionView.setTag("groupPosition");
					groupPositionView.setVisibility(View.GONE);
					groupPositionView.setText(Integer.toString(groupPosition));
					llEdit.addView(groupPositionView);
					//add childPosition for android listview update
					TextView childPositionView = new TextView(context);
					childPositionView.setTag("childPosition");
					childPositionView.setVisibility(View.GONE);
					childPositionView.setText(Integer.toString(childPosition));
					llEdit.addView(childPositionView);
					
					
					if(iRowID<0)
					{
						llEdit.setVisibility(View.GONE);						
					}
					else
					{
						llEdit.setVisibility(View.VISIBLE);						
					}
					
					row.addView(llEdit);	
					
					// Each listener is made only here and keeps just the adapter. Positions are
					// read at click time, so recycled cells need no new listener, provided the
					// bind rewrites the hidden positions.
					llEdit.setOnClickListener(new EditClickListener(this));					

				}

				//Link button click
				{
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, //width
							LinearLayout.LayoutParams.WRAP_CONTENT  //height
					);
					// The move and group-edit cells get 15-pixel side margins; the edit cell uses
					// default layout params.
					imageParams.setMargins(15, 0, 15,0);
					
					ImageView ivLink=new ImageView(context);
					ivLink.setTag("edit");					
					ivLink.setImageResource(R.drawable.link24);
					LinearLayout llLink = new LinearLayout(context);
					llLink.setGravity(Gravity.CENTER);
					llLink.setBackgroundResource(R.drawable.buttonimg);
					llLink.setTag("llLink");
					llLink.addView(ivLink);
				
					// add groupPosition for android listview update
					TextView groupPositionView = new TextView(context);
					groupPositionView.setTag("groupPosition");
					groupPositionView.setVisibility(View.GONE);
					groupPositionView.setText(Integer.toString(groupPosition));
					llLink.addView(groupPositionView);
					//add childPosition for android listview update
					TextView childPositionView = new TextView(context);
					childPositionView.setTag("childPosition");
					childPositionView.setVisibility(View.GONE);
					childPositionView.setText(Integer.toString(childPosition));
					llLink.addView(childPositionView);
					
					int iVisibility = View.VISIBLE;
					// rowId -1 under primaryFolderId 5 shows the move cell; rowId 3, or
					// primaryFolderId -1, hides it.
					if(iRowID>=0)
					{
						iVisibility = View.GONE;
					}
					else
					{
						if(sPrimaryGroup<0)
						{
							iVisibility = View.GONE;
						}
					}
					llLink.setVisibility(iVisibility);
					
					row.addView(llLink,imageParams);	
					
					llLink.setOnClickListener(new FolderTreeMoveClickListener(this));					

				}
				
				//edit button to edit group item
				{
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, //width
							LinearLayout.LayoutParams.WRAP_CONTENT  //height
					);
					imageParams.setMargins(15, 0, 15,0);
					
					ImageView ivEdit=new ImageView(context);
					ivEdit.setTag("edit");					
					ivEdit.setImageResource(R.drawable.menu24);
					LinearLayout llEditGroup = new LinearLayout(context);
					llEditGroup.setGravity(Gravity.CENTER);
					llEditGroup.setBackgroundResource(R.drawable.buttonimg);
					llEditGroup.setTag("llEditGroup");
					llEditGroup.addView(ivEdit);
				
					// add groupPosition for android listview update
					TextView groupPositionView = new TextView(context);
					groupPositionView.setTag("groupPosition");
					groupPositionView.setVisibility(View.GONE);
					groupPositionView.setText(Integer.toString(groupPosition));
					llEditGroup.addView(groupPositionView);
					//add childPosition for android listview update
					TextView childPositionView = new TextView(context);
					childPositionView.setTag("childPosition");
					childPositionView.setVisibility(View.GONE);
					childPositionView.setText(Integer.toString(childPosition));
					llEditGroup.addView(childPositionView);
					
					
					// Visible only for negative rowIds, the reverse of the edit cell.
					if(iRowID<0)
					{
						llEditGroup.setVisibility(View.VISIBLE);						
					}
					else
					{
						llEditGroup.setVisibility(View.GONE);						
					}
					row.addView(llEditGroup,imageParams);	

					// GroupItemClickListener receives this cell, which carries its own position
					// copies.
					llEditGroup.setOnClickListener(new GroupItemClickListener(this));					
				}


			}

			//add row to llBase
			LinearLayout llBase = new LinearLayout(context);
			llBase.setOrientation(LinearLayout.VERTICAL);
			//style the row layout
			LinearLayout.LayoutParams llBaseParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, //width
							LinearLayout.LayoutParams.WRAP_CONTENT);  //height
			// Same wrapper-and-divider shape as the group header, which bindChildView relies on.
			llBase.addView(row, llBaseParams);

			//add the line
			ImageView ivLine=new ImageView(context);
			ivLine.setBackgroundResource(R.layout.line);
			ivLine.setTag("lineImage");					
			ivLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,2));
			llBase.addView(ivLine);
			return llBase;
		}
		catch(Exception e)
		{
			Logger.log("getMyChildView Error:"+e.getMessage());
			// On failure the bare row is returned, without the wrapper and divider.
			return row;
		}

	}

	/**
	 * False, because ids are positions and change when data reloads.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) 
	{
		// Every child row reports selectable, including negative-rowId rows.
		return true;
	}
	
	public void requeryCursor()
	{
		try
		{
			// Clears each cached child list, then rebuilds groups; the primary nodes are new
			// objects, so their counts are fetched again. Nothing here notifies the list view of
			// the change.
			int count = childLists.length;
			for (int i=0; i<count; i++) {
				childLists[i]=null;
			}
			
			loadGroups();
		}
		catch(Exception e)
		{
			Logger.log("CursorRequery Error:"+e.getMessage());
		}
		
	}

	/**
	 * Opens the item list for one folder, or with group those of a sync group's folders. Request code 4
	 * is what the activity's onActivityResult will receive. The extras TITLE, TABLE, ROWID and GROUP
	 * are the keys read on the other side.
	 */
	protected void openFolderItems(long folderId, String itemType, String strTitle, boolean group)
	{
        Logger.log("OpenFolderItems pRowID:"+folderId);
		Logger.log("OpenFolderItems strTable:"+itemType );
		
		Intent i=new Intent(context, FolderItemsList.class);
		
		i.putExtra("TITLE", strTitle);
		i.putExtra("TABLE", itemType);
		i.putExtra("ROWID", folderId);
		i.putExtra("GROUP", group);
		// Request code 4 identifies this launch when the result returns to the activity.
		listActivity.startActivityForResult(i, 4);
	}


}
