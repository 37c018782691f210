package com.talvevo.vcorganizer;

import android.content.Context;

/**
 * Writes a draft off the UI thread; DraftStore then broadcasts "draft saved" to the open screen.
 */
class DraftSaveTask extends Thread {
    final Context context;
    final int itemType;
    final long rowId;
    final String orgDate;
    final String text;

    DraftSaveTask(Context context, int itemType, long rowId, String orgDate, String text) {
        this.context = context;
        this.itemType = itemType;
        this.rowId = rowId;
        this.orgDate = orgDate;
        this.text = text;
    }

    DraftSaveTask(Context context, int itemType, long rowId, String text) {
        this(context, itemType, rowId, null, text);
    }

    public void run() {
        DraftStore.saveDraft(context, itemType, rowId, orgDate, text);
    }
}
