/*
 * Dialog button listener whose click changes nothing; it only keeps a reference to the owning
 * SettingsSyncEvent.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CancelNoopListener implements DialogInterface.OnClickListener {
			final SettingsSyncEvent owner;
			CancelNoopListener(SettingsSyncEvent settingsSyncEvent){
			  owner = settingsSyncEvent;
			}
			public void onClick(DialogInterface dialog, int whichButton) {
			     
			}
		}
