package com.talvevo.vcorganizer;

public class ActionItem {}
