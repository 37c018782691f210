package com.talvevo.vcorganizer;

public interface MenuItemCallback {}
