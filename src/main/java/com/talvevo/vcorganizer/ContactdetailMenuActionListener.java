package com.talvevo.vcorganizer;

class ContactdetailMenuActionListener
implements OnItemActionListener
{
    final VCContactdetail activity;

    ContactdetailMenuActionListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position)
    {
    }

    /**
     * The range end is the picked menu action; start and single-item selections are ignored.
     */
    @Override
    public void onItemRangeSelected(int start, int end)
    {
        activity.handleMenuAction(end);
    }
}
