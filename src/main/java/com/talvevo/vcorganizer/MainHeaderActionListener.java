/*
 * Passes the header's range-selected position to the main screen's handleMenuAction, ignoring
 * rowId; single-item selections do nothing.
 */
package com.talvevo.vcorganizer;

class MainHeaderActionListener implements OnItemActionListener {
    final VCMain main;

    MainHeaderActionListener(VCMain vcMain) {
        this.main = vcMain;

    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemRangeSelected(int rowId, int position) {
        main.handleMenuAction(position);
    }

}
