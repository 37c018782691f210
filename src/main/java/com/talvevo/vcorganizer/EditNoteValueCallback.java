package com.talvevo.vcorganizer;

/**
 * Receives the header menu's choices: onItemRangeSelected gets the position and the action id.
 */
public interface EditNoteValueCallback extends OnItemActionListener {
}
