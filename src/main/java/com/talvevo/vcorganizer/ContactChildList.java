/*
 * Loads the contacts of one category into its own TaskDatabase cursor and gives the owning adapter
 * the row count and row ids by position. The constructor opens and queries the database. getRowId
 * and selectRow move that cursor's current row, and close releases the cursor and database.
 */
package com.talvevo.vcorganizer;

class ContactChildList {

	TaskDatabase database;
	final ContactExpandableAdapter adapter;
	private String categoryName;

	public ContactChildList(ContactExpandableAdapter host, String cName) {
		adapter = host;
		categoryName = cName;
		Logger.log("ChildList Constructor cName:" + categoryName);
		try {
			if (database != null) {
				database.closeCursor();
				database.close();
			}
		} catch (Exception e) {
		}
		try {
			// The query takes the adapter's folder key, sort field and filter text at construction
			// time; later changes need a new instance.
			database = new TaskDatabase(adapter.hostContext);
			database.open();
			// Only the tablet's list hands its sort direction as sortMode (the phone's, its widget id).
			database.queryCategory(cName,
					"contacts", adapter.folderKey,
					adapter.sortField, adapter.filterText, adapter.hostIsTab && adapter.sortMode == 2);
			Logger.log("ChildList length:"
					+ database.getRowCount());
		} catch (Exception e) {
			Logger.log("ChildList Error:" + e.getMessage());
		}
	}
	public void close(){
		try {
			if (database!=null)
			{
			database.closeCursor();
			database.close();
			}
		} catch (Exception e) {
			Logger.log("ChildList close Error:" + e.getMessage());
		}
	}
	public void selectRow(int position){
		database.moveToRow(position);
	}
	public TaskDatabase getDatabase() {
		return database;
	}

	public String getCategoryName(int groupPosition) {
		if (categoryName == null)
			return "";
		else
			return categoryName;
	}

	public int getCount() {
		// Returns 0 rather than failing when no database was created.
		if (database == null)
			return 0;
		else
			return database.getRowCount();
	}

	public long getRowId(int position) {
		if (database == null)
			return -1;
		else {
			// Moves the shared cursor, so a later reader through getDatabase sees this row as
			// current.
			database.moveToRow(position);
			return database.getLong("_id");
		}
	}
}
