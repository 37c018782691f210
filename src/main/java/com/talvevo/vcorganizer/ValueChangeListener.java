/*
 * Passes range selections to the task detail screen as menu commands, and ignores single-item
 * selections.
 */
package com.talvevo.vcorganizer;

class ValueChangeListener implements OnItemActionListener {
    final VCTaskdetail taskDetail;

    ValueChangeListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onItemSelected(int appostIndex) {

    }

    @Override
    public void onItemRangeSelected(int fromIndex, int toIndex) {

        // Only the end of the range is used. The value is treated as the menu item id.
        VCTaskdetail.callHandleMenuItem(taskDetail, toIndex);
    }
}
