package com.talvevo.vcorganizer;

/**
 * A task list as the calendar's list menu shows it: its name and the account it belongs to.
 */
public class TaskListInfo {
    public String name;
    public String accountName;
}
