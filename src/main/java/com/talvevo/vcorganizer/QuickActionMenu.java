package com.talvevo.vcorganizer;

public class QuickActionMenu {}
