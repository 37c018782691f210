package com.talvevo.vcorganizer;

/**
 * A PopupMenuItemCallback under the name the menu loaders use.
 */
public interface MenuItemCallback extends PopupMenuItemCallback {
}
