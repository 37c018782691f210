/*
 * Holds a group's member list plus a Buddy record that describes the group itself; setGroupName
 * marks that record as a group and points its children at the same list object as members, so
 * later member changes show through it.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.ArrayList;

public class BuddyGroup {
	
	private Buddy info = new Buddy();
	public ArrayList<Buddy> members = new ArrayList<Buddy>();
	
	public Buddy getInfo()
	{
		return info;
	}
	
	public void setGroupName(String name)
	{
		info.setName(name);
		info.setUserId(name);
		info.group = true;
		info.children = this.members;
	}
	
	public String getGroupName()
	{
		return info.getDisplayName();
	}
}
