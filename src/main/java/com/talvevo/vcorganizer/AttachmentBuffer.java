package com.talvevo.vcorganizer;

import android.content.Context;

/**
 * The attachment lists of the contact being shown, kept by ItemAttachments.
 */
public class AttachmentBuffer extends ItemAttachments {

	public AttachmentBuffer(Context context) {
		super(context);
	}
}
