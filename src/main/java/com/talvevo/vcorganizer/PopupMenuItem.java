package com.talvevo.vcorganizer;

public class PopupMenuItem {}
