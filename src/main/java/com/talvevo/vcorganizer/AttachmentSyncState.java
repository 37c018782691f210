package com.talvevo.vcorganizer;

/**
 * What a sync must do with one attachment file, as ItemAttachments.fileNeedToSync reports it in a
 * PendingSelection: itemType holds the state and position the file's index.
 */
public class AttachmentSyncState extends PendingSelection {

	public AttachmentSyncState(ItemAttachments owner) {
		super(owner);
	}
}
