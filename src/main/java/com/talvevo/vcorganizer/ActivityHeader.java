package com.talvevo.vcorganizer;

public class ActivityHeader {}
