package com.talvevo.vcorganizer;

public class ActionBar {}
