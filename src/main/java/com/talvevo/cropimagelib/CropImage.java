package com.talvevo.cropimagelib;

public class CropImage extends android.app.Activity {}
