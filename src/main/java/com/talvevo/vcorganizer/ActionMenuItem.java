package com.talvevo.vcorganizer;

public class ActionMenuItem {}
