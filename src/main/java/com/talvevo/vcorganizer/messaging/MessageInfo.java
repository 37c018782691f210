/*
 * Plain holder for one message's time, sender, subject and body.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.MessageEntity;

public class MessageInfo
{
	public long timestamp;
	public MessageEntity sender;
	public String subject;
	public String body;
}
