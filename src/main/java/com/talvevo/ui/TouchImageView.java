package com.talvevo.ui;

public class TouchImageView extends android.widget.ImageView { public TouchImageView(android.content.Context c) { super(c); } }
