package com.talvevo.vcorganizer;

public class VCOBaseActivity extends android.app.Activity { boolean homeMenuHidden; }
