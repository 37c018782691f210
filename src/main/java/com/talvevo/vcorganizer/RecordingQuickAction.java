package com.talvevo.vcorganizer;

public class RecordingQuickAction {}
