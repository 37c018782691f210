package com.talvevo.vcorganizer;

/**
 * Told by a header bar which action button was tapped.
 */
public interface OnActionClickHandler {
    void onActionClick(int itemId);
}
