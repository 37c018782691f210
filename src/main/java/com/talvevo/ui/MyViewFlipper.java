package com.talvevo.ui;

public class MyViewFlipper extends android.widget.ViewFlipper { public MyViewFlipper(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
