package com.talvevo.vcorganizer;

class MainSeekListener implements OnItemActionListener {
    final VCMain main;

    MainSeekListener(VCMain vcMain) {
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
