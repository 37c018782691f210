/*
 * Loads the notes under one parent into a list of NoteItem, reading them through the adapter's
 * shared cursor, and offers getters by position. The query uses the adapter's category filter and
 * display mode. Because the cursor belongs to the owner, building a NoteList moves the owner's
 * cursor position.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class NoteList {
	ArrayList<NoteItem> items;
	final NoteCategoryListAdapter owner;

	public NoteList(NoteCategoryListAdapter _owner, String parentId) {
		this.owner = _owner;
		items = new ArrayList<NoteItem>();
		// An error during the query or while reading a row stops the loop and is logged. The items
		// loaded before it stay in the list.
		try {

			owner.cursor.queryItems(parentId, "notes",
					owner.catFilter, owner.displayMode, "");
			items.clear();

			// Reads until the cursor is past its last row. The cursor is advanced explicitly at
			// the end of each pass.
			while (!owner.cursor.isAfterLast()) {

				String _title = owner.cursor
						.getString("title");
				String _links = owner.cursor
						.getString("slinks");
				long _rowid = owner.cursor
						.getLong("_id");
				String _lmtime = owner.cursor
						.getString("lmtime");
				String _attach = owner.cursor
						.getString("att_files");
				NoteItem itemX = new NoteItem(owner, _rowid, _title,
						_lmtime, parentId, _links, _attach);
				// The share fields are not constructor parameters, so they are copied from the
				// same cursor row right after construction.
				itemX.shareMode = owner.cursor
						.getInt("item_share_mode");
				itemX.shareReadWrite = owner.cursor
						.getInt("item_share_readwrite");
				items.add(itemX);
				owner.cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.log("ChildList Error:" + e.getMessage());
		}

	}

	/**
	 * items is assigned in the constructor before anything can fail. In every getter, a position
	 * outside 0 to getCount()-1 throws IndexOutOfBoundsException.
	 */
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	public String getLastModified(int pos) {
		if (items == null)
			return "";
		return items.get(pos).lastModified;
	}

	public String getAttachFiles(int pos) {
		if (items == null)
			return null;
		return items.get(pos).attachFiles;
	}

	public String getTitle(int pos) {
		if (items == null)
			return "";
		return items.get(pos).title;
	}

	public boolean isShared(int pos) {
		if (items == null)
			return false;
		return items.get(pos).hasLinks;
	}

	public long getRowId(int pos) {
		if (items == null)
			return -1;
		return items.get(pos).rowId;
	}

	public int getShareReadWrite(int pos) {
		if (items == null) {
			return 0;
		}
		return items.get(pos).shareReadWrite;
	}

	public int getShareMode(int pos) {
		if (items == null) {
			return 0;
		}
		return items.get(pos).shareMode;
	}
}
