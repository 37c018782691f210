/*
 * Builds the child rows of one group in the task list by running a query on the owner's shared
 * cursor and copying each result row into a TaskChildItem. The owner's groupType picks the query
 * and how the group name becomes a display label. The index getters then read fields of the built
 * items. Building a list moves the owner's cursor on to its end.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

/**
 * Loads the tasks of one group into TaskChildItem objects. The group kind depends on the owner's
 * groupType.
 */
class TaskChildList
{
	final TaskExpandableListAdapter		owner;
	/**
	 * Assigned before the try block, so a failed query leaves it empty rather than null.
	 */
	ArrayList<TaskChildItem> 	children;

    public TaskChildList(final TaskExpandableListAdapter owner, String cName )
    {
		this.owner = owner;
		String label = cName;
    	children = new ArrayList<TaskChildItem>();
		TaskChildItem item;
		long _id;
		String title = "";
		String status = "";
		String importance = "";
		String remindertime = "";
		String reminderset = "";
		String duedate = "";
		String lm_time = "";
		String start_task = "";
		String is_recurring = "";
		String slinks = "";
		String item_icon = "";
		String att_files = "";
		
		Logger.log("ChildList Constructor cName:" + cName);

    	// Any failure in the query or the loop is logged and caught, leaving children with the
    	// rows read up to that point.
    	try
    	{
    		// groupType 0 queries by category and keeps the group name as the label; 2 queries by
    		// status; any other value falls to the importance branch, which also passes groupType
    		// to queryTasksByGroup.
    		if(owner.groupType == 0 )//indent
    			owner.cursor.queryTasksByCategory( cName, "tasks", owner.accountName, owner.rowLimit, "");
    		else if(owner.groupType == 2 )//status
    		{
    			owner.cursor.queryTasksByGroup( cName, owner.accountName, owner.rowLimit, "", owner.groupType);
    			// The label starts empty, so an unmatched status name gives an empty label, while
    			// "olTaskDeferred", for example, becomes the task_status_deferred string.
    			label = "";
    			if(cName.compareTo("olTaskInProgress") == 0)
	   				label = owner.context.getString(R.string.task_status_in_progress);
    			if(cName.compareTo("olTaskDeferred") == 0)
	   				label = owner.context.getString(R.string.task_status_deferred);
    			if(cName.compareTo("olTaskWaiting") == 0)
	   				label = owner.context.getString(R.string.task_status_waiting);
    			if(cName.compareTo("olTaskNotStarted") == 0)
	   				label = owner.context.getString(R.string.task_status_not_started);
    			if(cName.compareTo("olTaskComplete") == 0)
	   				label = owner.context.getString(R.string.task_status_completed);
    		}
    		else//importance
    		{
    			owner.cursor.queryTasksByGroup( cName, owner.accountName, owner.rowLimit, "", owner.groupType);
    			// Same rule for importance: only "olImportanceHigh", "olImportanceNormal" and
    			// "olImportanceLow" get a label; anything else leaves it empty.
    			label = "";
    			if(cName.compareTo("olImportanceHigh") == 0)
	   				label = owner.context.getString(R.string.high);
    			if(cName.compareTo("olImportanceNormal") == 0)
	   				label = owner.context.getString(R.string.normal);
    			if(cName.compareTo("olImportanceLow") == 0)
	   				label = owner.context.getString(R.string.low);
    		}
			children.clear();

    		// Reads rows until the cursor is past the last one, so the query must leave it on the
    		// first row, or past the end when there are none.
    		while(true) 
    		{
    			if(owner.cursor.isAfterLast())
    				break;

    			title = owner.cursor.getString( "title" );

        		_id = owner.cursor.getLong("_id");
           		status = owner.cursor.getString("status");
           		importance = owner.cursor.getString("importance");
           		remindertime = owner.cursor.getString("remindertime");
        		reminderset = owner.cursor.getString("reminderset");
        		duedate = owner.cursor.getString("duedate");
        		lm_time = owner.cursor.getString("lmtime");
        		start_task = owner.cursor.getString("start_task");
        		is_recurring = owner.cursor.getString("IsRecurring");
					slinks = owner.cursor.getString("slinks");
					item_icon = owner.cursor.getString("item_icon");
					att_files = owner.cursor.getString("att_files");
        		
        		item = new TaskChildItem(owner, _id, title, "", status, importance, remindertime, 
        				reminderset, duedate, lm_time, label, start_task, is_recurring, slinks,
        				item_icon, att_files);
        		item.importance = owner.cursor.getInt("item_share_mode");
        		item.shareMode = owner.cursor.getInt("item_share_readwrite");
        		children.add(item);	
           		// Without this advance the loop would never reach isAfterLast.
           		owner.cursor.moveToNext();
            }
    		Logger.log("ChildList length:" + children.size());
    	}
    	catch(Exception e){Logger.log("ChildList Error:" + e.getMessage());}
    }

    /**
     * Returns 0 only if children is null; otherwise it is the number of rows loaded.
     */
    public int getCount()
    {
    	if(children == null)
    		return 0;
     	return children.size();
    }
    
    /**
     * Like every index getter below, i must lie between 0 and getCount() - 1, or get throws
     * IndexOutOfBoundsException; a null list gives null here.
     */
    public String getTitle(int i)
    {
    	if(children == null)
    		return null;
    	return children.get(i).title;
    }
    
    public String getStatus(int i)
    {
    	if(children == null)
    		return null;
    	return children.get(i).status;
    }

    /**
     * reminderSet is a string parsed with AppUtils.parseBoolean; a null list gives false.
     */
    public boolean isReminderSet(int i)
    {
    	if(children == null)
    		return false;
    	return (AppUtils.parseBoolean(children.get(i).reminderSet));
    }
    
    public String getItemIcon(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).itemIcon;
    }
    
    /**
     * Returns the item's shareMode field as set during loading, or 0 for a null list.
     */
    public int getShareMode(int i)
    {
    	if(children == null)
    		return 0;
    	return children.get(i).shareMode;
    }
    
    public int getImportance(int i)
    {
    	if(children == null)
    		return 0;
    	return children.get(i).importance;
    }
    
    /**
     * From here on, string getters return empty text, not null, when the list is null.
     */
    public String getStartDate(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).startDate;
    }

    public String getDueDate(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).dueDate;
    }

    public String getLastModified(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).lastModified;
    }
    
    public String getReminderTime(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).reminderTime;
    }

    public String getCategories(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).categories;
    }

    public String getBody(int i)
    {
    	if(children == null)
    		return "";
    	return children.get(i).body;
    }

    /**
     * isRecurring is already a boolean on the item; a null list gives false.
     */
    public boolean isRecurring(int i)
    {
    	if(children == null)
    		return false;
    	return children.get(i).isRecurring;
    }

    public long getId(int i)
    {
    	if(children == null)
    		return -1;
    	return children.get(i).id;
    }
}
