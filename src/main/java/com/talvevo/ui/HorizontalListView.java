package com.talvevo.ui;

public class HorizontalListView extends android.widget.FrameLayout { public HorizontalListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
