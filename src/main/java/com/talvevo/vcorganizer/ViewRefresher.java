package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * After a sync has changed items: marks the lists for reloading and tells the open screens
 * (the "refresh" broadcast of content://messagelist); with reloadAll the widgets reload too.
 */
public class ViewRefresher {

    public static void refresh(Context context, Activity activity, boolean reloadAll) {
        AppUtils.refreshRequired = true;
        if (reloadAll)
            AppUtils.refreshPending = true;
        Intent intent = new Intent("refresh");
        intent.setType("content://messagelist");
        intent.putExtra("ToBottom", false);
        (activity != null ? activity : context).sendBroadcast(intent);
    }
}
