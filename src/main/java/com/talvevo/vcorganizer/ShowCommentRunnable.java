/*
 * Calls activity.showComment when run and logs any exception it raises instead of propagating it.
 */
package com.talvevo.vcorganizer;

class ShowCommentRunnable implements Runnable
{

    private final MainTabActivity activity;

    ShowCommentRunnable(MainTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try {
            activity.showComment();
        } catch (Exception ex)
        {
            Logger.log("Show Comment Error:" + ex.getMessage());
        }
    }
}
