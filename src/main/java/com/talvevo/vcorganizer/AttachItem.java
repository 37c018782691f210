package com.talvevo.vcorganizer;

public class AttachItem {}
