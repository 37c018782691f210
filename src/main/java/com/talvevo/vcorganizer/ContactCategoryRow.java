/*
 * Holds one row of a contact category list: its id, label, detail text, sort key and checked
 * state. Its getters turn missing values into defaults.
 */
package com.talvevo.vcorganizer;

class ContactCategoryRow {
	public long rowId;
	public String label;
	public String detail;
	public String sortKey;
	public boolean checked;
	final ContactExpandableAdapter adapter;

	public ContactCategoryRow(ContactExpandableAdapter host, long id, String name,
			String count, String sortKel) {
		adapter = host;
		rowId = id;
		label = name;
		detail = count;
		setSortKey(sortKel);
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		// A null or empty key is stored as "0" instead.
		if (AppUtils.isNullOrEmpty(sortKey))
			this.sortKey = "0";
		else
			this.sortKey = sortKey;
	}

	public void setChecked(boolean check) {
		checked = check;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getDetail() {
		if (detail == null)
			return "";
		else
			return detail;
	}

	public long getRowId() {
		return rowId;
	}

	public String getLabel() {
		// A negative row id yields an empty label, whatever label holds.
		if (rowId < 0)
			return "";
		else
			return label;
	}
}
