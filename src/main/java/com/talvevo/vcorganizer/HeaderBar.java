package com.talvevo.vcorganizer;

/**
 * The ActionBar under the name the diary screen uses.
 */
public class HeaderBar extends ActionBar {
}
