/*
 * Background task that deletes the adapter's selected note rows. On the main thread it then
 * requeries the list, refreshes the enclosing screen and leaves multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetDeleteRowsTask extends AsyncTask {

    final NotepadListAdapter owner;

    SetDeleteRowsTask(NotepadListAdapter owner) {
        this.owner = owner;
    }

    protected String deleteRows(String... inputs) {
        try {
            // The selection is gathered here, on the background thread, right before deleting; any
            // failure is logged and the refresh still runs afterwards.
            owner.collectSelectedRowIds();
            AppUtils.deleteRows(owner.cursor, owner.rowIds, "notes");
        } catch (Exception e) {
            Logger.log("SetItemDeleteRows Error:" + e.getMessage());
        }
        return null;
    }

    protected void onDeleteRowsDone(String result) {
        owner.requery();
        owner.notifyDataSetChanged();
        if (owner.usesMainTab) {
            MainTabActivity mainTabActivity = (MainTabActivity)owner.activity;
            // Passes -1 where the categories task passes selectedRowId.
            mainTabActivity.showTab(-1, 1, true, "");
            mainTabActivity.refreshTabs();
        }
        else
            owner.notepad.reloadAll();
        owner.exitMultiSelect(false);

    }

    @Override
    protected java.lang.Object doInBackground(java.lang.Object[] params) {
        return deleteRows(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleteRowsDone((String) result);
    }

}
