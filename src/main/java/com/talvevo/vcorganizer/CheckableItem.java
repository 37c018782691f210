/*
 * Wraps one LinkItem with a mutable checked flag, which starts unchecked, and reports the item's
 * location string as its name.
 */
package com.talvevo.vcorganizer;

class CheckableItem {
	final LinksExpandableAdapter owner;
	public CheckableItem(LinksExpandableAdapter sg1,LinkItem item2) {
		owner = sg1;
		checked = false;
		item = item2;
	}
	private LinkItem item;
	public boolean checked;
	
	public LinkItem getItem() {
		return item;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getName() {
		return item.location;
	}
}
