package com.talvevo.vcorganizer;

/**
 * Called before a header's menu shows, so the screen can rebuild its items.
 */
public interface EditNoteRefreshCallback extends OnRefreshListener {
}
