package com.talvevo.ui;

public interface ScrollViewListener {}
