package com.talvevo.vcorganizer;

import android.os.AsyncTask;

/**
 * Deletes the selected diary entries in the background, then reloads the list, hides the search
 * progress and leaves multi-select on the UI thread.
 */
class DeleteEventsTask extends AsyncTask<Void, Void, Void> {
    final NoteListAdapter owner;

    DeleteEventsTask(NoteListAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // the selected ids are collected first, since deleteRows works from selectedIdList
            owner.collectSelectedIds();
            AppUtils.deleteRows(owner.cursor, owner.selectedIdList, "events");
        } catch (Exception e) {
            Logger.log("DeleteEventsTask Error:" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.requeryCursor();
        owner.notifyDataSetChanged();
        if (owner.inMainTab) {
            ((MainTabActivity) owner.activity).hideSearch();
        } else {
            owner.diaryPad.hideSearch();
        }
        owner.exitMultiSelect(false);
    }
}
