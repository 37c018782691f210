package com.talvevo.vcorganizer.messaging;

public class WorkerDrawable extends android.graphics.drawable.BitmapDrawable {}
