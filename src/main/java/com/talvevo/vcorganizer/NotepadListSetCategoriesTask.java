/*
 * Background task that writes categories to the adapter's selected note rows. On the main thread
 * it then refreshes the list and the enclosing screen and leaves multi-select. Callers pass the
 * category text and the clear flag as a boolean string.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class NotepadListSetCategoriesTask extends AsyncTask {


    final NotepadListAdapter owner;

    NotepadListSetCategoriesTask(NotepadListAdapter owner) {
        this.owner = owner;
    }

    /**
     * inputs[0] is the category list and inputs[1] the clear flag as text; failures are logged and
     * the result is always null.
     */
    protected String saveCategories(String... inputs) {
        try {
            String categories = inputs[0];
            boolean clear = AppUtils.parseBoolean(inputs[1]);
            AppUtils.updateItemsCategories(owner.cursor, owner.rowIds, "notes", categories, clear);
        } catch (Exception e) {
            Logger.log("SetItemCategoriesTask Error:" + e.getMessage());
        }
        return null;
    }

    protected void onCategoriesSaved(String result) {
        owner.requery();
        owner.notifyDataSetChanged();
        if (owner.usesMainTab) {
            MainTabActivity mainTabActivity = (MainTabActivity)owner.activity;
            mainTabActivity.showTab(owner.selectedRowId, 1, true, "");
            mainTabActivity.refreshTabs();
        }
        else
            owner.notepad.reloadAll();
        owner.exitMultiSelect(false);
    }

    @Override
    protected java.lang.Object doInBackground(java.lang.Object[] params) {
        return saveCategories(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onCategoriesSaved((String) result);
    }
}
