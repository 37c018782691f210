package com.talvevo.vcorganizer;

import android.content.Context;

/**
 * The attachment lists of one item, as the sync code names them: ItemAttachments holds them.
 */
public class AttachmentManager extends ItemAttachments {

	public AttachmentManager(Context context) {
		super(context);
	}
}
