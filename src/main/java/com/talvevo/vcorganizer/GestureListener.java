package com.talvevo.vcorganizer;

public interface GestureListener {}
