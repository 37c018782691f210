/*
 * Holds the single in-memory list of buddy groups for the signed-in account and keeps it in step
 * with a per-user file. loadGroups rebuilds the list from the XMPP roster when connected, and that
 * path then rewrites the file; when offline it rebuilds from the file. Both loaders clear the list
 * first and end by sorting groups by name and members by name. findGroup's binary search relies on
 * that order.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import com.talvevo.vcorganizer.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupStore {

	/**
	 * Created by the first getInstance call; the context passed then is the one every later call
	 * uses.
	 */
	private static GroupStore instance;

	/**
	 * Must stay sorted by GroupNameComparator for findGroup to work, so code that adds to it
	 * directly has to re-sort it.
	 */
	public List<BuddyGroup> groups = new ArrayList<BuddyGroup>();
	/**
	 * Starts true so the first loadGroups call always reloads; markDirty sets it again to force
	 * the next reload.
	 */
	private boolean dirty = true;
	private final Context context;

	private GroupStore(Context context) {
		this.context = context;
	}

	/** The signed-in account's own user id. */
	public String getCurrentUserId() {
		return ChatSettings.getInstance(context).getUserId();
	}

	public static GroupStore getInstance(Context context) {
		if (instance == null) {
			instance = new GroupStore(context);
			// Fills the list from the file at once, so it has content before any network load.
			instance.loadGroupsLocal();
		}
		return instance;
	}

	public BuddyGroup findGroup(String groupName) {
		try {
			BuddyGroup buddyGroup = new BuddyGroup();
			buddyGroup.setGroupName(groupName);

			// A negative index means no match and gives null, as does any exception.
			int index = Collections.binarySearch(groups, buddyGroup, new GroupNameComparator());
			if (index >= 0) {
				return groups.get(index);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void markDirty() {
		dirty = true;
	}

	public void loadGroups() {
		try {
			Logger.log("LoadGroupEntries");

			if (dirty) {
				Logger.log("Groups are dirty, loading ..... ");
				if (MessageHelper.isConnected(context)) {
					loadGroupsOnline();
				} else {
					loadGroupsLocal();
				}
			} else {
				Logger.log("Groups are not dirty, skip loading");
			}

			// Cleared after either path, even when the loader caught an error and left the list
			// empty or partly built.
			dirty = false;

			Logger.log("LoadGroupEntries groups.size:" + groups.size());

		} catch (Exception e) {
			Logger.log("Retrieve Group Error:" + e.getMessage());
		}
	}

	void loadGroupsOnline() {
		try {
			Logger.log("LoadGroupOnline");

			XmppConnectionHolder connectionHolder = XmppConnectionHolder.getInstance(context);

			// Cleared before the roster is read, so a later failure leaves the list empty or
			// partial until the next reload.
			groups.clear();

			org.jivesoftware.smack.Roster roster = connectionHolder.getRoster();

			Logger.log("Group Count:" + roster.getGroups().size());

			GroupMemberNameComparator nameComparator = new GroupMemberNameComparator();

			for (org.jivesoftware.smack.RosterGroup entry : roster.getGroups()) {
				Logger.log("Group Name:" + entry.getName());

				BuddyGroup buddyGroup = new BuddyGroup();
				buddyGroup.setGroupName(entry.getName());

				for (org.jivesoftware.smack.RosterEntry member : entry.getEntries()) {
					try {
						// Only roster members already present in buddyMap become group members;
						// others are left out without notice.
						Buddy buddy = MessageHelper.buddyMap.get(member.getUser());

						if (buddy != null)
							buddyGroup.members.add(buddy);
					} catch (Exception e) {
						Logger.log("Add Member Error:" + e.getMessage());
					}
				}

				Logger.log("Group Members:" + buddyGroup.members.size());

				Collections.sort(buddyGroup.members, nameComparator);

				groups.add(buddyGroup);
			}

			Collections.sort(groups, new GroupNameComparator());
			for (int i = 0; i < groups.size(); i++)
				Collections.sort(groups.get(i).members, new GroupMemberNameComparator());

			// Writes the freshly built list to the per-user file so loadGroupsLocal can rebuild it
			// offline.
			backupGroups();

		} catch (Exception e) {
			Logger.log("LoadGroupOnline Error:" + e.getMessage());
		}
	}

	void loadGroupsLocal() {
		Logger.log("LoadGroupsLocal");
		groups.clear();

		// Tracks the group of the previous line. A line joins the current group only while its
		// name equals the previous line's, so a name that reappears after a different one starts a
		// second group with the same name.
		String currentGroupName = "";
		BuddyGroup currentGroup = null;
		try {
			ChatSettings accountManager = ChatSettings.getInstance(context);

			String filePath = MessageHelper.getGroupFilePath(context, accountManager.getUserId());

			Logger.log("LoadGroups filePath:" + filePath);

			File file = new File(filePath);
			// No file yields an empty list, since groups was already cleared.
			if (!file.exists())
				return;

			FileInputStream fis = new FileInputStream(file.getAbsolutePath());
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);

			try {
			while (true) {

				String line = reader.readLine();
				if (line == null)
					break;

				try {
					if (!MessageHelper.isBlank(line)) {
						// Each line holds one membership: a group name and one member id. Lines
						// whose group name is blank are skipped.
						String groupName = MessageHelper.getXmlTagContent(line, "vc_group_name");
						if (!MessageHelper.isBlank(groupName)) {
							if (!MessageHelper.isEqualString(currentGroupName, groupName)) {
								currentGroup = new BuddyGroup();
								currentGroup.setGroupName(groupName);
								groups.add(currentGroup);
							}
							Buddy buddy = MessageHelper.getBuddy(MessageHelper.getXmlTagContent(line, "vc_member"));
							// Members that getBuddy cannot resolve are dropped, but their group is
							// still created.
							if (buddy != null)
								currentGroup.members.add(buddy);

							currentGroupName = groupName;
						}
					}
				} catch (Exception e) {
					Logger.log("Read Line Error:" + e.getMessage());
				}
			}

			} finally {
				isr.close();
				fis.close();
			}

			Collections.sort(groups, new GroupNameComparator());
			for (int i = 0; i < groups.size(); i++)
				Collections.sort(groups.get(i).members, new GroupMemberNameComparator());

			Logger.log("groups.size():" + groups.size());

		} catch (Exception e) {
			Logger.log("RestoreTable:" + e.getMessage());
		}
	}

	void backupGroups() {
		try {
			ChatSettings accountManager = ChatSettings.getInstance(context);

			String filePath = MessageHelper.getGroupFilePath(context, accountManager.getUserId());

			Logger.log("BackupGroups filePath:" + filePath);

			File file = new File(filePath);

			// Opening the FileOutputStream truncates the file, so an error partway leaves only
			// what was written so far.
			FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
			OutputStreamWriter osr = new OutputStreamWriter(fos, "UTF-8");
			try {
			osr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			osr.write("<vc_groups>\n");
			for (int i = 0; i < groups.size(); i++) {
				// One line per member. A group with no members writes nothing and will not come
				// back from loadGroupsLocal.
				for (int j = 0; j < groups.get(i).members.size(); j++) {
					osr.write("<vc_group>"
							+ MessageHelper.getXmlField("group_name", groups.get(i).getGroupName())
							+ MessageHelper.getXmlField("member", groups.get(i).members.get(j).getUserId())
							+ "</vc_group>\n");
				}
			}
			osr.write("</vc_groups>");

			osr.flush();
			} finally {
				try {
					osr.close();
				} finally {
					fos.close();
				}
			}

		} catch (Exception e) {
			Logger.log("BackupGroups Error:" + e.getMessage());
		}
	}

}
