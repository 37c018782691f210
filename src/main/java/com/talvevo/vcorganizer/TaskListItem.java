package com.talvevo.vcorganizer;

public class TaskListItem {}
