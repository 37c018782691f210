/*
 * Click handler for a folder-choice list on the settings screen. It takes the clicked position as
 * an index into the screen's folderList. It shows the folder's display name in the label that
 * matches this listener's group key, then saves the folder's rowId as the default for that group.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DefaultGroupListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    final String group;

    DefaultGroupListener(VCSettings settings, String group) {
        this.settings = settings;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            // Get Selected Group name and ID
            String valueName = settings.folderList.get(which).getDisplayName(
                    settings.store, true);
            // The rowId is stored as text, e.g. rowId 17 is saved as "17".
            String valueID = Long
                    .toString(settings.folderList.get(which).rowId);

            // Only "notes", "tasks", "events" and "contacts" update a label. Any other group key
            // still gets its setting saved with no label change.
            if (group.compareTo("notes") == 0) {
                settings.notesGroupView.setText(valueName);
            }
            if (group.compareTo("tasks") == 0) {
                settings.tasksGroupView.setText(valueName);
            }
            if (group.compareTo("events") == 0) {
                settings.eventsGroupView.setText(valueName);
            }
            if (group.compareTo("contacts") == 0) {
                settings.contactsGroupView.setText(valueName);
            }

            // If the index is out of range or anything above throws, the catch is reached before
            // this line, so no setting is saved.
            settings.store.saveSetting("default_group", group, valueID);

        } catch (Exception ex) {

        }

    }
}
