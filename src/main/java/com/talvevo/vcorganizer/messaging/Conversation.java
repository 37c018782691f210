package com.talvevo.vcorganizer.messaging;

/**
 * Plain data holder; nothing here checks count or timestamp.
 */
public class Conversation
{
	public boolean visible;
	public int count;
	public long timestamp;
}
