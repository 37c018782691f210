/*
 * Refresh listener that rebuilds the main activity's action menu on each refresh.
 */
package com.talvevo.vcorganizer;

class MainRefreshCallback implements OnRefreshListener {
    final VCMain main;

    MainRefreshCallback(VCMain vcMain) {
        this.main = vcMain;
    }

    @Override
    public void onRefresh() {
        main.buildActionMenu();
    }
}
