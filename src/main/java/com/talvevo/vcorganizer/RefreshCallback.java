/*
 * Refresh listener that rebuilds the activity's action menu whenever a refresh is reported.
 */
package com.talvevo.vcorganizer;

class RefreshCallback
implements OnRefreshListener
{
    final VCContactdetail activity;

    RefreshCallback(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.buildActionMenu();
    }
}
