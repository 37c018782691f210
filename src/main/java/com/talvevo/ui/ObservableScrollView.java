package com.talvevo.ui;

public class ObservableScrollView extends android.widget.ScrollView { public ObservableScrollView(android.content.Context c, android.util.AttributeSet a) { super(c, a); } }
