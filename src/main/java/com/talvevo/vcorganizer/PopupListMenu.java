package com.talvevo.vcorganizer;

public class PopupListMenu {}
