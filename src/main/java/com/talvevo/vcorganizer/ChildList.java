/*
 * Loads the link items for one name through the owning adapter's data source into a list, then
 * serves its size, items and display titles by index.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class ChildList {
	ArrayList<LinkItem> children;
	final LinksExpandableAdapter owner;

	public ChildList(LinksExpandableAdapter sg1,String name) {
		owner = sg1;
		children = new ArrayList<LinkItem>();
		try {
			// A load failure is logged and swallowed, so the list is still built.
			owner.dataSource.loadLinkItems(children, name);
			Logger.log("ChildList length:" + children.size());
		} catch (Exception e) {
			Logger.log("ChildList Error:" + e.getMessage());
		}
	}
	public int size() {
		if (children == null) {
			return 0;
		} else {
			return children.size();
		}
	}

	public LinkItem get(int index) {
		return children.get(index);
	}

	public String getName(int index) {
		if (children == null) {
			return "";
		} else {
			return children.get(index).getDisplayTitle();
		}
	}
}
