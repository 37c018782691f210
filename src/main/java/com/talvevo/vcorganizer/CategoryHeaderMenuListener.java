package com.talvevo.vcorganizer;

/**
 * Header menu picks: the picked position is the action id.
 */
class CategoryHeaderMenuListener implements OnItemActionListener {
    final VCCategory category;

    CategoryHeaderMenuListener(VCCategory category) {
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
