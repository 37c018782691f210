/*
 * Empty click handler for a dialog button; pressing it changes no setting or view on the owning
 * screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CloseNoopListener implements DialogInterface.OnClickListener {
			final SettingsSyncEvent owner;
			CloseNoopListener(SettingsSyncEvent settingsSyncEvent){
			  owner = settingsSyncEvent;
			}
			public void onClick(DialogInterface dialog, int whichButton) {
			     
			}
		}
