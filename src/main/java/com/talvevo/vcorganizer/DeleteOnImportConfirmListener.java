/*
 * Confirms delete-on-import: stores "True", ticks the checkbox, then shows a warning that
 * describes the setting.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;

class DeleteOnImportConfirmListener implements DialogInterface.OnClickListener {
    final SettingsSync sync;

    DeleteOnImportConfirmListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sync.settingsStore.putSetting("check_delete_when_import", "contacts", "True");
        // setChecked does not fire the checkbox's OnClickListener, so the confirmation is not
        // asked again.
        sync.deleteCheck.setChecked(true);
        AppUtils.showMessageDialog((Context) sync, sync.getString(R.string.warning), sync.getString(R.string.check_delete_when_import_desc));

    }
}
