package com.talvevo.vcorganizer.messaging;

/**
 * Plain data holder; nothing here checks count or timestamp. A file send also records its row,
 * whether it finished and its final status.
 */
public class Conversation
{
	public boolean visible;
	public int count;
	public long timestamp;
	public long rowId = -1;
	public boolean finished;
	public int status;
}
