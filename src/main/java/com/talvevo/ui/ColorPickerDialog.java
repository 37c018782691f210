package com.talvevo.ui;

public class ColorPickerDialog {}
