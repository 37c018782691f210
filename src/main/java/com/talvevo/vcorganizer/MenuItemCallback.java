package com.talvevo.vcorganizer;

/**
 * A TaskChangeCallback under the name the menu loaders use.
 */
public interface MenuItemCallback extends TaskChangeCallback {
}
