/*
 * Completion callback that clears the recording on the quick-action item it was built with once
 * the work finishes.
 */
package com.talvevo.vcorganizer;

class ItemDoneCallback
implements CompletionCallback
{
    final VCContactdetail activity;
    final RecordingQuickAction item;

    ItemDoneCallback(VCContactdetail activity, RecordingQuickAction item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onComplete() {
        item.clearRecording();
    }
}
