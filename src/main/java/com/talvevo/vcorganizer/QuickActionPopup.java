package com.talvevo.vcorganizer;

public class QuickActionPopup {}
