/*
 * Dialog click handler for the link menu: it maps the chosen position to a type code from the
 * parallel types list and passes it, with the parent id, parent type and category filter, to
 * LinkUtils.dispatchLinkMenuChoice.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

final class LinkMenuClickListener implements DialogInterface.OnClickListener {
		final Activity activity;
		final ArrayList types;
		final long parentId;
		final int parentType;
		final String body;
		
		LinkMenuClickListener (Activity act, ArrayList types, long parentId, int parentType, String catFilter) {
			this.activity = act;
			this.types = types;
			this.parentId = parentId;
			this.parentType = parentType;
			this.body = catFilter;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				LinkUtils.dispatchLinkMenuChoice (activity, (Integer)types.get (which), 
						parentId, parentType, this.body);
				
				// Skipped if dispatch throws, and the exception is discarded.
				dialog.dismiss ();
			} catch (Exception ex) {
			}
		}
	}
