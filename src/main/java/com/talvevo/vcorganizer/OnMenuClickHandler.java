package com.talvevo.vcorganizer;

/**
 * Told by a header bar which menu item was chosen.
 */
public interface OnMenuClickHandler {
    void onMenuClick(int itemId);
}
