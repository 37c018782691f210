package com.talvevo.vcorganizer;

/**
 * A task list entry of a choice list: the SyncKey of the list (id is its title, version its row id).
 */
public class TaskListItem extends SyncKey {
}
