package com.talvevo.vcorganizer;

/**
 * Header menu picks: the picked position is the action id.
 */
class HeaderBackListener implements OnItemActionListener {
    final VCCategory category;

    HeaderBackListener(VCCategory category) {
        this.category = category;
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemRangeSelected(int rowId, int position) {
        category.handleMenuAction(position);
    }
}
