package com.talvevo.vcorganizer;

class ProgressCallbackListener
implements OnItemActionListener
{
    final VCContactdetail activity;

    ProgressCallbackListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position)
    {
    }

    /**
     * Progress tracks the range end; start and single-item selections are ignored.
     */
    @Override
    public void onItemRangeSelected(int start, int end)
    {
        activity.updateProgress(end);
    }
}
