package com.talvevo.vcorganizer;

public interface TaskChangeCallback {}
