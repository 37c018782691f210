package com.talvevo.ui;

public interface ColorPickerListener {}
