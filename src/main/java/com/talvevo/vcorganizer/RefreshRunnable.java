/*
 * Runnable that, when run, dismisses the callback held by the given
 * CalendarCheckTaskConfirmListener.
 */
package com.talvevo.vcorganizer;

class RefreshRunnable implements Runnable {
    final CalendarCheckTaskConfirmListener parent;
    RefreshRunnable(CalendarCheckTaskConfirmListener parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.callback.dismiss();
    }
}
